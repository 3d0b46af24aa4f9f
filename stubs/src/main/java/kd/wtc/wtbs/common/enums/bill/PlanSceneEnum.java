// Stand-in for the platform type kd.wtc.wtbs.common.enums.bill.PlanSceneEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.bill;

public enum PlanSceneEnum {
    ;
}
