// Stand-in for the platform type kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    ;
}
