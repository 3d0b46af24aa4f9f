// Stand-in for the base services' BillRuleService: the rule a plan names and the rule's calculation rows for a type, on a date.
package kd.wtc.wtbs.business.web.billservice.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.util.Tuples;

/**
 * The field names come from the BillRuleField. A calculation row serves the info's type (every
 * row when the info names no type), or every type when its type is empty. The rows' rule
 * conditions are written in the host's rule language, which cannot be known here: a condition does
 * not exclude a row.
 */
public class BillRuleService {

    private static final BillRuleService INSTANCE = new BillRuleService();

    public static BillRuleService getInstance() {
        return INSTANCE;
    }

    /**
     * Sets on each info the file version in force on its date, the rule its plan names (its version
     * in force on that date) and that rule's calculation rows for its type (none, null, when there
     * is no rule).
     */
    public void fillRuleCalByRetrieval(List<BillDutyDateRuleInfo> ruleInfos, PlanSceneEnum planScene,
                                       BillRuleField ruleField, boolean matchCondition) {
        BillAttFileService attFileService = BillAttFileService.getInstance();
        for (BillDutyDateRuleInfo ruleInfo : ruleInfos) {
            List<DynamicObject> versions = attFileService.getAllAttFileVersion(
                    Collections.singleton(ruleInfo.getAttFileBoId())).get(ruleInfo.getAttFileBoId());
            ruleInfo.setAttFileVersionDy(attFileService.getAttFileVersionByDate(versions, ruleInfo.getQueryDate()));
            DynamicObject planDy = ruleInfo.getPlanDy();
            DynamicObject ruleDy = planDy == null ? null : UnifyBillCommonHelper.getHisDyByDate(
                    ruleField.getRuleEntityName(), WTCDynamicObjectUtils.getBaseDataId(planDy, ruleField.getRuleInPlan()),
                    ruleInfo.getQueryDate());
            ruleInfo.setRuleDy(ruleDy);
            List<DynamicObject> ruleCalList = new ArrayList<>(2);
            if (ruleDy != null) {
                for (DynamicObject calRow : ruleDy.getDynamicObjectCollection(ruleField.getRuleCalEntryKeyName())) {
                    long rowTypeId = calRow.getLong(ruleField.getTypeKeyName() + ".id");
                    if (ruleInfo.getTypeId() == null || rowTypeId == ruleInfo.getTypeId() || rowTypeId == 0L) {
                        ruleCalList.add(calRow);
                    }
                }
            }
            ruleInfo.setRuleCalList(ruleDy == null ? null : ruleCalList);
        }
    }

    /**
     * Keeps of each info's calculation rows those whose date-range condition holds on its date.
     */
    public void dateRangeMatch(List<BillDutyDateRuleInfo> ruleInfos) {
        // the conditions cannot be read here: every row is kept
    }

    /**
     * The earliest and latest query dates of the infos (nulls when there are none).
     */
    public Tuples.Tuple2<Date, Date> minAndMax(List<BillDutyDateRuleInfo> ruleInfos) {
        Date min = null;
        Date max = null;
        for (BillDutyDateRuleInfo ruleInfo : ruleInfos) {
            Date queryDate = ruleInfo.getQueryDate();
            min = min == null || queryDate.before(min) ? queryDate : min;
            max = max == null || queryDate.after(max) ? queryDate : max;
        }
        return new Tuples.Tuple2<>(min, max);
    }
}
