// Stand-in for the platform type kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin (outside code, not in this repository).
package kd.sdk.wtc.wtom.business;

public interface OtDutyDateExtPlugin {
}
