// Stand-in for the base services' BillEntryValidationParams: the bill row a validator checks (file, bill, row, row index).
package kd.wtc.wtbs.business.web.applybill.validation.model;

import kd.bos.dataentity.entity.DynamicObject;

public class BillEntryValidationParams {

    private final long attFileBoId;
    private final DynamicObject billDy;
    private final DynamicObject entryDy;
    private final int entryIndex;

    public BillEntryValidationParams(long attFileBoId, DynamicObject billDy, DynamicObject entryDy, int entryIndex) {
        this.attFileBoId = attFileBoId;
        this.billDy = billDy;
        this.entryDy = entryDy;
        this.entryIndex = entryIndex;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public DynamicObject getEntryDy() {
        return entryDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }
}
