// Stand-in for the platform type kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterEnum {
    ;
}
