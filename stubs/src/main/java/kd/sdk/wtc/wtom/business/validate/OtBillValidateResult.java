// Stand-in for the platform SDK's OtBillValidateResult: an OT bill, whether it passed, and its failures by row index.
package kd.sdk.wtc.wtom.business.validate;

import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;

public class OtBillValidateResult {

    private DynamicObject otBill;

    private boolean success;

    private TreeMap<Integer, List<OtBillValidateErrorInfo>> otBillValidateErrorInfo;

    public DynamicObject getOtBill() {
        return otBill;
    }

    public void setOtBill(DynamicObject otBill) {
        this.otBill = otBill;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public TreeMap<Integer, List<OtBillValidateErrorInfo>> getOtBillValidateErrorInfo() {
        return otBillValidateErrorInfo;
    }

    public void setOtBillValidateErrorInfo(TreeMap<Integer, List<OtBillValidateErrorInfo>> otBillValidateErrorInfo) {
        this.otBillValidateErrorInfo = otBillValidateErrorInfo;
    }
}
