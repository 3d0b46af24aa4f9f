// Stand-in for the base services' BillPlanService: the plans of attendance files on dates, read from the plan assignment rows ("wtp_attfileplan") and the plan's history rows in the in-memory store; the host's rule engine is not known here, so no plan uses it.
package kd.wtc.wtbs.business.web.billservice.plan;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;

/**
 * An assignment row gives a file ("attfile") a plan from "startdate" to "enddate" (inclusive, a
 * missing end open); the one kind of plan these stand-ins serve, the OT plan, sits in "otplan".
 * The plan a file has on a date is the version, in force on that date, of the plan its
 * assignment row in force names.
 */
public class BillPlanService {

    public static final String ASSIGN_ENTITY = "wtp_attfileplan";

    private static final String PLAN_IN_ASSIGN = "otplan";

    private static final BillPlanService INSTANCE = new BillPlanService();

    public static BillPlanService getInstance() {
        return INSTANCE;
    }

    /**
     * Sets on each info the plan of the entity assigned to its file on its date, when there is one.
     */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> planInfos, AttFileScheduleConfig scheduleConfig,
                                         String planEntityName) {
        for (BillDutyDatePlanInfo planInfo : planInfos) {
            DynamicObject planDy = getPlanByDate(planInfo.getAttFileBoId(), planInfo.getQueryDate(), planEntityName);
            if (planDy != null) {
                planInfo.setPlanDy(planDy);
            }
        }
    }

    /**
     * The version of the plan assigned to the file on the date, or null.
     */
    public DynamicObject getPlanByDate(long attFileBoId, Date date, String planEntityName) {
        DynamicObject sideDy = getSideDy(attFileBoId, date);
        return sideDy == null ? null : UnifyBillCommonHelper.getHisDyByDate(planEntityName,
                WTCDynamicObjectUtils.getBaseDataId(sideDy, PLAN_IN_ASSIGN), date);
    }

    /**
     * The plan ids (business objects) ever assigned to the file, in assignment order.
     */
    public Set<Long> getAllPlanBoIds(long attFileBoId) {
        Set<Long> planBoIds = new LinkedHashSet<>(4);
        for (DynamicObject sideDy : new HRBaseServiceHelper(ASSIGN_ENTITY).query("",
                new QFilter[]{new QFilter("attfile", "=", attFileBoId)})) {
            long planBoId = WTCDynamicObjectUtils.getBaseDataId(sideDy, PLAN_IN_ASSIGN);
            if (planBoId != 0L) {
                planBoIds.add(planBoId);
            }
        }
        return planBoIds;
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
        return Optional.ofNullable(getSideDy(attFileBoId, queryDate));
    }

    private static DynamicObject getSideDy(long attFileBoId, Date date) {
        if (date == null) {
            return null;
        }
        for (DynamicObject sideDy : new HRBaseServiceHelper(ASSIGN_ENTITY).query("",
                new QFilter[]{new QFilter("attfile", "=", attFileBoId)})) {
            Date start = sideDy.getDate("startdate");
            Date end = sideDy.getDate("enddate");
            if ((start == null || !start.after(date)) && (end == null || !end.before(date))) {
                return sideDy;
            }
        }
        return null;
    }
}
