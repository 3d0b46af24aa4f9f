// Stand-in for the platform SDK's BillValidateErrorInfo: one failure of a bill row, a code and its messages.
package kd.sdk.wtc.wtbs.business.bill;

import java.util.List;

public class BillValidateErrorInfo {

    private String failCode;

    private List<String> failReasonList;

    public String getFailCode() {
        return failCode;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public List<String> getFailReasonList() {
        return failReasonList;
    }

    public void setFailReasonList(List<String> failReasonList) {
        this.failReasonList = failReasonList;
    }
}
