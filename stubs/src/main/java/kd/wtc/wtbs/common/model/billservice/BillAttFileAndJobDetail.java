// Stand-in for the base services' BillAttFileAndJobDetail: one job-detail period of a person, with the attendance-file version it belongs to.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

public class BillAttFileAndJobDetail {

    private Long attFileVId;
    private Date startDate;
    private Date endDate;

    public Long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(Long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
