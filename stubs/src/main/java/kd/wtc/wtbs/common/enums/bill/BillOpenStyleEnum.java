// Stand-in for the platform type kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {
    ;
}
