// Stand-in for the base services' BillOptionDutyDateReq: a duty-date question for one time span of one attendance file, with the roster to answer it from.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * A plain mutable request whose fields start at Java defaults (nulls, zero file id, false
 * cross-24-hour flag) until their setters are called.
 */
public class BillOptionDutyDateReq {

    private UnifyBillEnum billType;
    private long attFileBoId;
    private List<Tuple<DutyShift, Shift>> shiftInfo;
    private Date startTime;
    private Date endTime;
    private boolean allowCross24Hour;

    public UnifyBillEnum getBillType() {
        return billType;
    }

    public void setBillType(UnifyBillEnum billType) {
        this.billType = billType;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public List<Tuple<DutyShift, Shift>> getShiftInfo() {
        return shiftInfo;
    }

    public void setShiftInfo(List<Tuple<DutyShift, Shift>> shiftInfo) {
        this.shiftInfo = shiftInfo;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isAllowCross24Hour() {
        return allowCross24Hour;
    }

    public void setAllowCross24Hour(boolean allowCross24Hour) {
        this.allowCross24Hour = allowCross24Hour;
    }
}
