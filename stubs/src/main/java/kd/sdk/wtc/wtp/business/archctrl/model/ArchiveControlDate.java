// Stand-in for the platform SDK's ArchiveControlDate: a date range of archive control (here: where a failing range starts).
package kd.sdk.wtc.wtp.business.archctrl.model;

import java.util.Date;

public class ArchiveControlDate {

    private Date startDate;

    public Date getStartDate() {
        return startDate;
    }
}
