// Stand-in for the base services' UnifyBillResult: what the unify-bill matching knows of one bill (ids, bill object, row results, the kind's expand info).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillResult {

    private final long billId;
    private final long attFileBoId;
    private final List<UnifyBillEntryResult> entryResultList = new ArrayList<>(10);
    private DynamicObject billDy;
    private Object expandInfo;

    public UnifyBillResult(long billId, long attFileBoId) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
    }

    public long getBillId() {
        return billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public List<UnifyBillEntryResult> getEntryResultList() {
        return entryResultList;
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
