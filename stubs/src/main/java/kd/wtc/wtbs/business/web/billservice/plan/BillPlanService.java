// Stand-in for the base services' BillPlanService: the plans of attendance files on dates; the host's plan assignments (and its rule engine) are not known here, so no plan is found and none uses the engine.
package kd.wtc.wtbs.business.web.billservice.plan;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;

public class BillPlanService {

    private static final BillPlanService INSTANCE = new BillPlanService();

    public static BillPlanService getInstance() {
        return INSTANCE;
    }

    /**
     * Sets on each info the plan of the entity assigned to its file on its date, when there is one.
     */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> planInfos, AttFileScheduleConfig scheduleConfig,
                                         String planEntityName) {
        // no plan assignment is known: every info keeps the plan it has
    }

    /**
     * For each plan, whether it is matched through the rule engine.
     */
    public Map<Long, Boolean> usePlanEngine(List<DynamicObject> planDys) {
        Map<Long, Boolean> result = new HashMap<>(planDys.size() * 2 + 1);
        for (DynamicObject planDy : planDys) {
            result.put(planDy.getLong("id"), Boolean.FALSE);
        }
        return result;
    }

    /**
     * The assignment row (side table) through which the file got its plan on the date.
     */
    public Optional<DynamicObject> getSideDy(List<BillDutyDatePlanInfo> planInfos, long attFileBoId, Date queryDate) {
        return Optional.empty();
    }
}
