// Stand-in for the base services' PlanSceneEnum: the plan scene a rule lookup runs in.
package kd.wtc.wtbs.common.enums.bill;

public enum PlanSceneEnum {
    OTP
}
