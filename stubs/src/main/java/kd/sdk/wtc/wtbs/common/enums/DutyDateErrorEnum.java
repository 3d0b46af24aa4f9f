// Stand-in for the platform type kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum (outside code, not in this repository).
package kd.sdk.wtc.wtbs.common.enums;

public enum DutyDateErrorEnum {
    ;
}
