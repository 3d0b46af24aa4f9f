/*
 * The overtime module's own part of one duty-date result of the unified bill match: whether the
 * overtime on that duty date passed the cross-period flexible-shift check.
 */
package kd.wtc.wtom.common.model.otapply;

/**
 * 加班单归属日的匹配扩展结果
 */
public class OTBillServiceResultDutyInfo {

    private Boolean checkFlxOtResult;

    public Boolean getCheckFlxOtResult() {
        return checkFlxOtResult;
    }

    public void setCheckFlxOtResult(Boolean checkFlxOtResult) {
        this.checkFlxOtResult = checkFlxOtResult;
    }
}
