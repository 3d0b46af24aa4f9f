// Stand-in for the base services' UnifyBillDutyInfoResult: one duty date of a bill row and what each matching step found for it.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class UnifyBillDutyInfoResult {

    private final Date dutyDate;
    private Date entryMainDutyDate;
    private DutyShift dutyShift;
    private Shift shift;
    private DynamicObject matchAttFileVersion;
    private DynamicObject matchPlan;
    private DynamicObject matchRule;
    private DynamicObject matchRuleCal;
    private DynamicObject matchBaseSet;
    private DynamicObject matchChangeSet;
    /**
     * The frozen period (start, end) that covers this date, or null when the date is not frozen.
     */
    private Tuple<Date, Date> frozenInfo;
    private Boolean notInSuspend;
    private Boolean dutyAuth;
    private UnifyBillAdvanceAfterInfo advanceAfterInfo;
    private Object expandInfo;

    public UnifyBillDutyInfoResult(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setEntryMainDutyDate(Date entryMainDutyDate) {
        this.entryMainDutyDate = entryMainDutyDate;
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

    public DynamicObject getMatchAttFileVersion() {
        return matchAttFileVersion;
    }

    public void setMatchAttFileVersion(DynamicObject matchAttFileVersion) {
        this.matchAttFileVersion = matchAttFileVersion;
    }

    public DynamicObject getMatchPlan() {
        return matchPlan;
    }

    public void setMatchPlan(DynamicObject matchPlan) {
        this.matchPlan = matchPlan;
    }

    public DynamicObject getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(DynamicObject matchRule) {
        this.matchRule = matchRule;
    }

    public DynamicObject getMatchRuleCal() {
        return matchRuleCal;
    }

    public void setMatchRuleCal(DynamicObject matchRuleCal) {
        this.matchRuleCal = matchRuleCal;
    }

    public DynamicObject getMatchBaseSet() {
        return matchBaseSet;
    }

    public void setMatchBaseSet(DynamicObject matchBaseSet) {
        this.matchBaseSet = matchBaseSet;
    }

    public DynamicObject getMatchChangeSet() {
        return matchChangeSet;
    }

    public void setMatchChangeSet(DynamicObject matchChangeSet) {
        this.matchChangeSet = matchChangeSet;
    }

    public Tuple<Date, Date> getFrozenInfo() {
        return frozenInfo;
    }

    public void setFrozenInfo(Tuple<Date, Date> frozenInfo) {
        this.frozenInfo = frozenInfo;
    }

    public Boolean getNotInSuspend() {
        return notInSuspend;
    }

    public void setNotInSuspend(Boolean notInSuspend) {
        this.notInSuspend = notInSuspend;
    }

    public Boolean getDutyAuth() {
        return dutyAuth;
    }

    public void setDutyAuth(Boolean dutyAuth) {
        this.dutyAuth = dutyAuth;
    }

    public UnifyBillAdvanceAfterInfo getAdvanceAfterInfo() {
        return advanceAfterInfo;
    }

    public void setAdvanceAfterInfo(UnifyBillAdvanceAfterInfo advanceAfterInfo) {
        this.advanceAfterInfo = advanceAfterInfo;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
