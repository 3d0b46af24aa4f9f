// Stand-in for the base services' BillAdvanceAfterEnum: kinds of advance/after checks on a bill.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterEnum {
    MAX_ADVANCE
}
