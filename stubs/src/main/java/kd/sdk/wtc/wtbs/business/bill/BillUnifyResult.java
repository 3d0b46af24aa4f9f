// Stand-in for the platform SDK's BillUnifyResult: a bill, whether it passed, and its failures by row index.
package kd.sdk.wtc.wtbs.business.bill;

import java.util.List;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;

public class BillUnifyResult {

    private DynamicObject billDyn;

    private boolean success;

    private TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo;

    public DynamicObject getBillDyn() {
        return billDyn;
    }

    public void setBillDyn(DynamicObject billDyn) {
        this.billDyn = billDyn;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public TreeMap<Integer, List<BillValidateErrorInfo>> getBillValidateErrorInfo() {
        return billValidateErrorInfo;
    }

    public void setBillValidateErrorInfo(TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo) {
        this.billValidateErrorInfo = billValidateErrorInfo;
    }
}
