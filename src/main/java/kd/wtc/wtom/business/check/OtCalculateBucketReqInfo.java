/*
 * Request of the time-bucket calculation of by-duration overtime bills: besides the common part,
 * the schedules of the attendance files around the bills' dates and the effective clock-in/out
 * points derived from them.
 */
package kd.wtc.wtom.business.check;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

/**
 * 按时长加班时段计算请求
 */
public class OtCalculateBucketReqInfo extends OtCalculateReqInfo {

    /**
     * 考勤档案各归属日的排班
     */
    private List<AttFileDutyDateShift> attFileDutyDateShifts;

    /**
     * 生效的打卡点
     */
    private Map<String, Date> effectCardInfo;

    public List<AttFileDutyDateShift> getAttFileDutyDateShifts() {
        return attFileDutyDateShifts;
    }

    public void setAttFileDutyDateShifts(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        this.attFileDutyDateShifts = attFileDutyDateShifts;
    }

    public Map<String, Date> getEffectCardInfo() {
        return effectCardInfo;
    }

    public void setEffectCardInfo(Map<String, Date> effectCardInfo) {
        this.effectCardInfo = effectCardInfo;
    }
}
