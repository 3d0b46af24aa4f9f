// Stand-in for the base services' UnifyBillEntryResult: what the unify-bill matching knows of one bill row (its span, roster range, duty-date infos, error).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

/**
 * Holds one bill row's fixed identity (index, id, query span, type id, key and row object), set
 * once in the constructor, next to mutable results: the roster range and duty infos start as empty
 * lists and can be replaced through their setters, while the error, the correct-duty flag and the
 * expand info start as null.
 */
public class UnifyBillEntryResult {

    private final int entryIndex;
    private final long entryId;
    private final Date dutyDateQueryStartTime;
    private final Date dutyDateQueryEndTime;
    private final long typeId;
    private final String entryKey;
    private final DynamicObject billEntryDy;
    private List<Tuple<DutyShift, Shift>> dutyShiftRange = new ArrayList<>(10);
    private List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>(4);
    private Boolean haveCorrectDuty;
    private ApplyBillDutyDateErrorEnum billDutyDateErrorEnum;
    private Object expandInfo;

    public UnifyBillEntryResult(int entryIndex, long entryId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                long typeId, String entryKey, DynamicObject billEntryDy) {
        this.entryIndex = entryIndex;
        this.entryId = entryId;
        this.dutyDateQueryStartTime = dutyDateQueryStartTime;
        this.dutyDateQueryEndTime = dutyDateQueryEndTime;
        this.typeId = typeId;
        this.entryKey = entryKey;
        this.billEntryDy = billEntryDy;
    }

    public int getEntryIndex() {
        return entryIndex;
    }

    public long getEntryId() {
        return entryId;
    }

    public Date getDutyDateQueryStartTime() {
        return dutyDateQueryStartTime;
    }

    public Date getDutyDateQueryEndTime() {
        return dutyDateQueryEndTime;
    }

    public long getTypeId() {
        return typeId;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public DynamicObject getBillEntryDy() {
        return billEntryDy;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftRange() {
        return dutyShiftRange;
    }

    public void setDutyShiftRange(List<Tuple<DutyShift, Shift>> dutyShiftRange) {
        this.dutyShiftRange = dutyShiftRange;
    }

    public List<UnifyBillDutyInfoResult> getDutyInfos() {
        return dutyInfos;
    }

    public void setDutyInfos(List<UnifyBillDutyInfoResult> dutyInfos) {
        this.dutyInfos = dutyInfos;
    }

    public void setHaveCorrectDuty(Boolean haveCorrectDuty) {
        this.haveCorrectDuty = haveCorrectDuty;
    }

    public ApplyBillDutyDateErrorEnum getBillDutyDateErrorEnum() {
        return billDutyDateErrorEnum;
    }

    public void setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum billDutyDateErrorEnum) {
        this.billDutyDateErrorEnum = billDutyDateErrorEnum;
    }

    public Object getExpandInfo() {
        return expandInfo;
    }

    public void setExpandInfo(Object expandInfo) {
        this.expandInfo = expandInfo;
    }
}
