// Stand-in for the platform type kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    ;
}
