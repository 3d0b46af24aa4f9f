// Stand-in for the base services' BillCheckResult: the outcome of checking a bill (pass flag, failures and warnings per row index, -1 = whole bill, and data a lookup hands back).
package kd.wtc.wtbs.common.model.bill;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class BillCheckResult {

    /**
     * Fail code of a validation error that names no BillValidFailEnum.
     */
    private static final String NO_ENUM_FAIL_CODE = "BILL_VALIDATION";

    private boolean verifyResult = true;
    private Object data;
    private TreeMap<Integer, List<OtBillValidateErrorInfo>> failEnumAndReasonMap = new TreeMap<>();
    private TreeMap<Integer, List<OtBillValidateErrorInfo>> warnEnumAndReasonMap = new TreeMap<>();
    private TreeMap<Integer, List<String>> failInfoMap = new TreeMap<>();

    public static BillCheckResult success() {
        return new BillCheckResult();
    }

    public static BillCheckResult success(Object data) {
        BillCheckResult result = new BillCheckResult();
        result.data = data;
        return result;
    }

    public static BillCheckResult fail(int index, String msg, String checkType) {
        BillCheckResult result = new BillCheckResult();
        result.verifyResult = false;
        result.addFail(index, msg, checkType);
        return result;
    }

    /**
     * Takes over a validation's outcome: it passes when the validation found no error, and each
     * row error becomes a failure of its row, coded by its reason enum's name.
     */
    public void setBillValidationResult(BillValidationResult validationResult) {
        this.verifyResult = validationResult.isSuccess();
        for (BillValidationResult.EntryError error : validationResult.getEntryErrors()) {
            BillValidFailEnum failEnum = error.getFailEnum();
            addFail(error.getRowIndex(), error.getMsg(), failEnum == null ? NO_ENUM_FAIL_CODE : failEnum.name());
        }
    }

    private void addFail(int index, String msg, String checkType) {
        List<String> reasons = new ArrayList<>(1);
        reasons.add(msg);
        OtBillValidateErrorInfo errorInfo = new OtBillValidateErrorInfo();
        errorInfo.setFailCode(checkType);
        errorInfo.setFailReasonList(reasons);
        failEnumAndReasonMap.computeIfAbsent(index, k -> new ArrayList<>(1)).add(errorInfo);
        failInfoMap.computeIfAbsent(index, k -> new ArrayList<>(1)).add(msg);
    }

    public boolean isVerifyResult() {
        return verifyResult;
    }

    public void setVerifyResult(boolean verifyResult) {
        this.verifyResult = verifyResult;
    }

    public Object getData() {
        return data;
    }

    /**
     * The row indexes that have failures, ascending.
     */
    public Set<Integer> getFailEntryIndexList() {
        return new LinkedHashSet<>(failEnumAndReasonMap.keySet());
    }

    /**
     * Every failure reason, by row index and then in the order added.
     */
    public List<String> getMsg() {
        List<String> msgs = new ArrayList<>();
        for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> entry : failEnumAndReasonMap.entrySet()) {
            for (OtBillValidateErrorInfo errorInfo : entry.getValue()) {
                msgs.addAll(errorInfo.getFailReasonList());
            }
        }
        return msgs;
    }

    public TreeMap<Integer, List<OtBillValidateErrorInfo>> getFailEnumAndReasonMap() {
        return failEnumAndReasonMap;
    }

    public void setFailEnumAndReasonMap(TreeMap<Integer, List<OtBillValidateErrorInfo>> failEnumAndReasonMap) {
        this.failEnumAndReasonMap = failEnumAndReasonMap;
    }

    public TreeMap<Integer, List<OtBillValidateErrorInfo>> getWarnEnumAndReasonMap() {
        return warnEnumAndReasonMap;
    }

    public void setWarnEnumAndReasonMap(TreeMap<Integer, List<OtBillValidateErrorInfo>> warnEnumAndReasonMap) {
        this.warnEnumAndReasonMap = warnEnumAndReasonMap;
    }

    public TreeMap<Integer, List<String>> getFailInfoMap() {
        return failInfoMap;
    }

    public void setFailInfoMap(TreeMap<Integer, List<String>> failInfoMap) {
        this.failInfoMap = failInfoMap;
    }
}
