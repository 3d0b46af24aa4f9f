// Stand-in for the platform SDK's OtBillValidateErrorInfo: one failure of an OT bill row, a check code and its messages.
package kd.sdk.wtc.wtom.business.validate;

import java.util.List;

public class OtBillValidateErrorInfo {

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
