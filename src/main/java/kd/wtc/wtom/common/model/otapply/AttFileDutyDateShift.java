/*
 * One attendance file's schedule on one duty date: the roster entry and its shift. Both stay null
 * for a day without a schedule.
 */
package kd.wtc.wtom.common.model.otapply;

import java.util.Date;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * 考勤档案某归属日的排班
 */
public class AttFileDutyDateShift {

    private Long attFileBoId;

    private Date dutyDate;

    private DutyShift dutyShift;

    private Shift shift;

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public DutyShift getDutyShift() {
        return dutyShift;
    }

    public void setDutyShift(DutyShift dutyShift) {
        this.dutyShift = dutyShift;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }
}
