// Stand-in for the platform SDK's ArchiveControlValidateResult: one row that failed archive control, by storage (type 0) or by deadline.
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.Date;

public class ArchiveControlValidateResult {

    private ArchiveControlItem item;

    /** 0: the day lies in archived storage; otherwise the change deadline has passed. */
    private int validateType;

    private Date startDate;

    private Date deadline;

    private ArchiveControlDate failDateRange;

    public ArchiveControlItem getItem() {
        return item;
    }

    public int getValidateType() {
        return validateType;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getDeadline() {
        return deadline;
    }

    public ArchiveControlDate getFailDateRange() {
        return failDateRange;
    }
}
