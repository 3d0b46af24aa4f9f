// Stand-in for the platform type kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp (outside code, not in this repository).
package kd.sdk.wtc.wtom.business.common;

public class OtStandardDutyDateResp {
}
