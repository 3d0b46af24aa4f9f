// Stand-in for the platform's leave span of an employee: start, end, leave seconds, the leave bill and the roster day it falls on.
package kd.wtc.wtbs.wtabm.common.entity;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;

public class VaValidateTimeRspModel {

    private Date startDate;

    private Date endDate;

    private BigDecimal vaTimeSec;

    private long billId;

    private String billNo;

    private DutyShift dutyShift;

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

    public BigDecimal getVaTimeSec() {
        return vaTimeSec;
    }

    public void setVaTimeSec(BigDecimal vaTimeSec) {
        this.vaTimeSec = vaTimeSec;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public DutyShift getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShift dutyShift) {
        this.dutyShift = dutyShift;
    }
}
