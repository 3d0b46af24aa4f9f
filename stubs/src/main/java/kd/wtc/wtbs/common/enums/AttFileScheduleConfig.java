// Stand-in for the platform type kd.wtc.wtbs.common.enums.AttFileScheduleConfig (outside code, not in this repository).
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {
    ;
}
