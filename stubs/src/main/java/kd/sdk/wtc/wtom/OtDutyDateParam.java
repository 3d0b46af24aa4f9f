// Stand-in for the platform SDK's OtDutyDateParam: one OT row offered to the duty-date plug-in, with its standard and customized duty dates.
package kd.sdk.wtc.wtom;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class OtDutyDateParam {

    private final DynamicObject otBillDy;

    private final DynamicObject entryDy;

    private final int entryIndex;

    private final Date standardDutyDate;

    /** Starts as the standard date, so a row the plug-ins leave alone keeps it. */
    private Date customizedDutyDate;

    public OtDutyDateParam(DynamicObject otBillDy, DynamicObject entryDy, int entryIndex, Date standardDutyDate) {
        this.otBillDy = otBillDy;
        this.entryDy = entryDy;
        this.entryIndex = entryIndex;
        this.standardDutyDate = standardDutyDate;
        this.customizedDutyDate = standardDutyDate;
    }

    public DynamicObject getOtBillDy() {
        return otBillDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public Date getStandardDutyDate() {
        return standardDutyDate;
    }

    public Date getCustomizedDutyDate() {
        return customizedDutyDate;
    }
}
