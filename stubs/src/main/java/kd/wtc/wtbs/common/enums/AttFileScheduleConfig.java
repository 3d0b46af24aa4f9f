// Stand-in for the platform's kind of plan an attendance file is scheduled with; OTP names the overtime plan.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleConfig {
    OTP
}
