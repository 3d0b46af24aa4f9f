// Stand-in for the platform SDK's OtDutyDateExtPlugin: the extension point for customized OT duty dates; none is registered here.
package kd.sdk.wtc.wtom.business;

import kd.sdk.wtc.wtom.OnMatchOtDutyDateEventArgs;

public interface OtDutyDateExtPlugin {

    /** A plug-in that does not override this leaves every row's duty date as it is. */
    default void onMatchOtDutyDate(OnMatchOtDutyDateEventArgs args) {
    }
}
