// Stand-in for the base services' UnifyBillApplyInitInfo: one bill handed to the unify-bill matching (ids, bill object, rows, the kind's own expand info).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyInitInfo {

    private final long billId;
    private final long attFileBoId;
    private final List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList;
    private DynamicObject billDy;
    private Object expandInfo;

    public UnifyBillApplyInitInfo(long billId, long attFileBoId,
                                  List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
        this.entryInitInfoList = entryInitInfoList;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillApplyServiceEntryInitInfo> getEntryInitInfoList() {
        return entryInitInfoList;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
