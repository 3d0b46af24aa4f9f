// Stand-in for the platform type kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime (outside code, not in this repository).
package kd.wtc.wtbs.wtom.common.rpc;

public class OtDutyDateStartEndTime {
}
