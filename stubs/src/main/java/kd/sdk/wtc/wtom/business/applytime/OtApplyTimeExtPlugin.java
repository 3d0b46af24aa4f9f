// Stand-in for the platform SDK's OtApplyTimeExtPlugin: the extension point for OT durations; none is registered here.
package kd.sdk.wtc.wtom.business.applytime;

public interface OtApplyTimeExtPlugin {

    /** A plug-in that does not override this leaves the computed duration as it is. */
    default void onSetOtApplyTimeEvent(OnCalOtApplyTimeEventArgs args) {
    }
}
