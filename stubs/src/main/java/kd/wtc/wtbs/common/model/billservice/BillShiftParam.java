// Stand-in for the base services' BillShiftParam: a roster question for one attendance file over a date range, and the roster found.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;

/**
 * Fixes the file and date range in the constructor; the roster list stays null until its setter is
 * called.
 */
public class BillShiftParam {

    private final long attFileBoId;
    private final Date startDate;
    private final Date endDate;
    private List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift;

    public BillShiftParam(long attFileBoId, Date startDate, Date endDate) {
        this.attFileBoId = attFileBoId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Tuples.Tuple2<DutyShift, Shift>> getDutyShiftAndShift() {
        return dutyShiftAndShift;
    }

    public void setDutyShiftAndShift(List<Tuples.Tuple2<DutyShift, Shift>> dutyShiftAndShift) {
        this.dutyShiftAndShift = dutyShiftAndShift;
    }
}
