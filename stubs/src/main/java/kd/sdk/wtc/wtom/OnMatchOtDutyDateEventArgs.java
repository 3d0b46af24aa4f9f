// Stand-in for the platform SDK's OnMatchOtDutyDateEventArgs: the OT rows handed to the duty-date plug-ins.
package kd.sdk.wtc.wtom;

import java.util.List;

public class OnMatchOtDutyDateEventArgs {

    private List<OtDutyDateParam> otDutyDateParams;

    public void setOtDutyDateParams(List<OtDutyDateParam> otDutyDateParams) {
        this.otDutyDateParams = otDutyDateParams;
    }
}
