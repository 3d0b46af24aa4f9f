// Stand-in for the platform type kd.wtc.wtbs.common.model.evaluation.ShiftDetail (outside code, not in this repository).
package kd.wtc.wtbs.common.model.evaluation;

public class ShiftDetail {
}
