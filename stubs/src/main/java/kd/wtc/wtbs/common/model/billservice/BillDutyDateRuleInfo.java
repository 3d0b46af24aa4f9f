// Stand-in for the base services' BillDutyDateRuleInfo: a rule lookup for one attendance file, date, plan and type, and the rule, file version and rule-calc rows found.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Pairs the four lookup inputs fixed in the constructor (file, date, plan and a type id that may
 * be null) with settable context and results; the rule, the file version and the rule-calc list
 * stay null until something sets them.
 */
public class BillDutyDateRuleInfo {

    private final long attFileBoId;
    private final Date queryDate;
    private final DynamicObject planDy;
    /** The OT type id, or null for every type. */
    private final Long typeId;
    private DynamicObject billDy;
    private String entryKey;
    private Integer entryIndex;
    private boolean checkDateRange;
    private DynamicObject ruleDy;
    private DynamicObject attFileVersionDy;
    private List<DynamicObject> ruleCalList;

    public BillDutyDateRuleInfo(long attFileBoId, Date queryDate, DynamicObject planDy, Long typeId) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.planDy = planDy;
        this.typeId = typeId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public Long getTypeId() {
        return typeId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public Integer getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(Integer entryIndex) {
        this.entryIndex = entryIndex;
    }

    public boolean isCheckDateRange() {
        return checkDateRange;
    }

    public void setCheckDateRange(boolean checkDateRange) {
        this.checkDateRange = checkDateRange;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }

    /**
     * The matched rule-calc rows; null until a rule lookup fills them.
     */
    public List<DynamicObject> getRuleCalList() {
        return ruleCalList;
    }

    public void setRuleCalList(List<DynamicObject> ruleCalList) {
        this.ruleCalList = ruleCalList;
    }
}
