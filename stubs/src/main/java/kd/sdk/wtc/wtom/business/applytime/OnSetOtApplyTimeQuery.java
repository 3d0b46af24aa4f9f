// Stand-in for the platform type kd.sdk.wtc.wtom.business.applytime.OnSetOtApplyTimeQuery (outside code, not in this repository).
package kd.sdk.wtc.wtom.business.applytime;

public class OnSetOtApplyTimeQuery {
}
