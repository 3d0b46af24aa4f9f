// Stand-in for the platform type kd.wtc.wtbs.common.bill.BillQueryEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.bill;

public enum BillQueryEnum {
    ;
}
