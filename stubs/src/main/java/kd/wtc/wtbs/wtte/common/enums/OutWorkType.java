// Stand-in for the platform type kd.wtc.wtbs.wtte.common.enums.OutWorkType (outside code, not in this repository).
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {
    ;
}
