// Stand-in for the platform SDK's OtRuleQuery: which attendance file, day and OT type to find the OT rule for, with an optional bill row.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class OtRuleQuery {

    private final long attFileBoId;

    private final Date queryDate;

    /** The OT type id, or null for all types. */
    private final Long otType;

    private DynamicObject otBillDy;

    private int entryIndex;

    /** Whether the rule service filters calculation rows by their date-range condition. */
    private boolean checkDateRange;

    public OtRuleQuery(long attFileBoId, Date queryDate, Long otType) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.otType = otType;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public Long getOtType() {
        return otType;
    }

    public DynamicObject getOtBillDy() {
        return otBillDy;
    }

    public void setOtBillDy(DynamicObject otBillDy) {
        this.otBillDy = otBillDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public boolean isCheckDateRange() {
        return checkDateRange;
    }
}
