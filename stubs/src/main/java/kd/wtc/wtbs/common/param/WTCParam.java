// Stand-in for the platform type kd.wtc.wtbs.common.param.WTCParam (outside code, not in this repository).
package kd.wtc.wtbs.common.param;

public class WTCParam {
}
