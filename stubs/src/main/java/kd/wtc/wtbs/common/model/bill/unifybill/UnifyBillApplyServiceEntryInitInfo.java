// Stand-in for the base services' UnifyBillApplyServiceEntryInitInfo: one bill row handed to the unify-bill matching (id, index, time span, type, row).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class UnifyBillApplyServiceEntryInitInfo {

    private final long entryId;
    private final int entryIndex;
    private final Date queryStartTime;
    private final Date queryEndTime;
    private final long typeId;
    private String entryKey;
    private DynamicObject billEntryDy;

    public UnifyBillApplyServiceEntryInitInfo(long entryId, int entryIndex, Date queryStartTime, Date queryEndTime,
                                              long typeId) {
        this.entryId = entryId;
        this.entryIndex = entryIndex;
        this.queryStartTime = queryStartTime;
        this.queryEndTime = queryEndTime;
        this.typeId = typeId;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public Date getQueryStartTime() {
        return queryStartTime;
    }

    public Date getQueryEndTime() {
        return queryEndTime;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public void setBillEntryDy(DynamicObject billEntryDy) {
        this.billEntryDy = billEntryDy;
    }
}
