// Stand-in for the platform SDK's ArchiveControlItem: one bill row's day to check against archive control.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ArchiveControlItem {

    private final long entryId;

    private final Long attFileBoId;

    private final Date date;

    private long billId;

    private DynamicObject dataObj;

    private int seq;

    private ArchiveControlItem(long entryId, Long attFileBoId, Date date) {
        this.entryId = entryId;
        this.attFileBoId = attFileBoId;
        this.date = date;
    }

    /** An item for one day of the given row of the given attendance file. */
    public static ArchiveControlItem ofDay(long entryId, Long attFileBoId, Date date) {
        return new ArchiveControlItem(entryId, attFileBoId, date);
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public void setDataObj(DynamicObject dataObj) {
        this.dataObj = dataObj;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
