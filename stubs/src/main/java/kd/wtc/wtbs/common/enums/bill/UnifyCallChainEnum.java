// Stand-in for the platform type kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.bill;

public enum UnifyCallChainEnum {
    ;
}
