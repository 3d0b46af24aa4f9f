// Stand-in for the platform type kd.sdk.wtc.wtom.OnMatchOtDutyDateEventArgs (outside code, not in this repository).
package kd.sdk.wtc.wtom;

public class OnMatchOtDutyDateEventArgs {
}
