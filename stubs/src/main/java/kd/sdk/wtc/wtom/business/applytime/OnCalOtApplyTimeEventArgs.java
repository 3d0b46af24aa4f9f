// Stand-in for the platform SDK's OnCalOtApplyTimeEventArgs: the duration plug-in event, starting from the computed seconds.
package kd.sdk.wtc.wtom.business.applytime;

public class OnCalOtApplyTimeEventArgs {

    private final OnSetOtApplyTimeQuery query;

    private final int applyTimeInSec;

    public OnCalOtApplyTimeEventArgs(OnSetOtApplyTimeQuery query, int applyTimeInSec) {
        this.query = query;
        this.applyTimeInSec = applyTimeInSec;
    }

    public int getApplyTimeInSec() {
        return applyTimeInSec;
    }
}
