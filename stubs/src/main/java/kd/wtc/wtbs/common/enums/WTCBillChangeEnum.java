// Stand-in for the platform type kd.wtc.wtbs.common.enums.WTCBillChangeEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {
    ;
}
