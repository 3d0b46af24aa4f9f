// Stand-in for the base services' WtcAbstractUnityBillOperator: holds one unify-bill matching run (context, step runnables, done steps) and answers the bill-level lookups.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;

/**
 * register() runs once, from the constructor, before any chain runs: it maps every step to the
 * runnable that matches it, and a kind of bill adds its own steps after calling super.register().
 * The plans, OT types and job details of a file are read from the in-memory store, the
 * business-rule configuration from the system parameters. The rest of the host's own data this
 * operator answers for (file permission, attachment rules) is not known to the stand-in, which
 * answers plainly: permitted, attachments pass.
 */
public abstract class WtcAbstractUnityBillOperator {

    public static final String JOB_DETAIL_ENTITY = "hr_jobdetail";

    private final UnifyBillInfoContext infoContext;

    private final List<DynamicObject> operatingBills;

    private final UnifyBillEnum unifyBillEnum;

    private final Map<UnifyCallChainEnum, Runnable> callEnumAndMatchMap = new EnumMap<>(UnifyCallChainEnum.class);

    private final Set<UnifyCallChainEnum> matchedSteps = EnumSet.noneOf(UnifyCallChainEnum.class);

    private final Map<Long, List<DynamicObject>> attFileAllVersionMap = new HashMap<>(16);

    private final BizRuleConfig bizRuleConfig = new BizRuleConfig();

    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext, List<DynamicObject> operatingBills,
                                           UnifyBillEnum unifyBillEnum) {
        this.infoContext = infoContext;
        this.operatingBills = operatingBills == null ? Collections.emptyList() : operatingBills;
        this.unifyBillEnum = unifyBillEnum;
        register();
    }

    protected void register() {
        callEnumAndMatchMap.put(UnifyCallChainEnum.init, this::matchInit);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileAllVersion, this::matchAttFileAllVersion);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyShiftsRange,
                () -> new UnifyEntryShiftRangeService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyDate, this::matchDutyDate);
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchShift, () -> new UnifyEntryShiftService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchEachDateShift,
                () -> new UnifyEntryEachDateShiftService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAttFileVersion,
                () -> new UnifyEntryAttFileVersionService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleInfo, () -> new UnifyEntryRuleService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchRuleCalInfo,
                () -> new UnifyARCRuleCalService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchBaseSetInfo,
                () -> new UnifyARCBaseSetService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchChangeSetInfo,
                () -> new UnifyARCChangeSetService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchFrozenInfo, () -> new UnifyEntryFrozenService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchSuspendInfo,
                () -> new UnifyEntrySuspendService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchDutyAuth, () -> new UnifyEntryDutyAuthService(this).startMatch());
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchAdvanceAndAfter,
                () -> new UnifyARCAdvanceAndAfterService(this).startMatch());
        // these two steps only gather their prerequisites: the archive-control items and the parent
        // bill are read straight from the bills the init step carried
        callEnumAndMatchMap.put(UnifyCallChainEnum.archiveControlData,
                () -> runStep(UnifyCallChainEnum.archiveControlData, () -> { }));
        callEnumAndMatchMap.put(UnifyCallChainEnum.matchParentBill,
                () -> runStep(UnifyCallChainEnum.matchParentBill, () -> { }));
    }

    public Map<UnifyCallChainEnum, Runnable> getCallEnumAndMatchMap() {
        return callEnumAndMatchMap;
    }

    public UnifyBillInfoContext getInfoContext() {
        return infoContext;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public boolean isMatched(UnifyCallChainEnum step) {
        return matchedSteps.contains(step);
    }

    public void markMatched(UnifyCallChainEnum step) {
        matchedSteps.add(step);
    }

    public void matchDutyDate() {
        new UnifyEntryDutyDateService(this).startMatch();
    }

    /**
     * Runs a step kept by the operator itself: unless done, its prerequisites, then the process.
     */
    private void runStep(UnifyCallChainEnum step, Runnable process) {
        if (isMatched(step)) {
            return;
        }
        new UnifyCallChainService(this).runPreCall(step);
        process.run();
        markMatched(step);
    }

    /**
     * The init step: one result per bill handed in, carrying its ids, bill object, expand info and
     * one row result per row with its span, type, key and row object.
     */
    private void matchInit() {
        runStep(UnifyCallChainEnum.init, () -> {
            for (UnifyBillApplyInitInfo initInfo : infoContext.getInitInfos()) {
                UnifyBillResult billResult = new UnifyBillResult(initInfo.getBillId(), initInfo.getAttFileBoId());
                billResult.setBillDy(initInfo.getBillDy() != null ? initInfo.getBillDy()
                        : findOperatingBill(initInfo.getBillId()));
                billResult.setExpandInfo(initInfo.getExpandInfo());
                for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : initInfo.getEntryInitInfoList()) {
                    billResult.getEntryResultList().add(new UnifyBillEntryResult(entryInitInfo.getEntryIndex(),
                            entryInitInfo.getEntryId(), entryInitInfo.getQueryStartTime(),
                            entryInitInfo.getQueryEndTime(), entryInitInfo.getTypeId(), entryInitInfo.getEntryKey(),
                            entryInitInfo.getBillEntryDy()));
                }
                infoContext.getBillResult().add(billResult);
            }
        });
    }

    private DynamicObject findOperatingBill(long billId) {
        for (DynamicObject bill : operatingBills) {
            if (bill.getLong("id") == billId) {
                return bill;
            }
        }
        return null;
    }

    /**
     * Loads the versions of every attendance file of the run.
     */
    private void matchAttFileAllVersion() {
        runStep(UnifyCallChainEnum.matchAttFileAllVersion, () -> {
            for (UnifyBillResult billResult : infoContext.getBillResult()) {
                getAttFileAllVersion(billResult.getAttFileBoId());
            }
        });
    }

    /**
     * Every version of the attendance file, loaded once per run.
     */
    public List<DynamicObject> getAttFileAllVersion(long attFileBoId) {
        List<DynamicObject> versions = attFileAllVersionMap.get(attFileBoId);
        if (versions == null) {
            versions = BillAttFileService.getInstance().getAllAttFileVersion(Collections.singleton(attFileBoId))
                    .get(attFileBoId);
            if (versions == null) {
                versions = new ArrayList<>(0);
            }
            attFileAllVersionMap.put(attFileBoId, versions);
        }
        return versions;
    }

    /**
     * The job details of the file's employee ("hr_jobdetail" rows of the file: "attfile",
     * "startdate", "enddate"), each with the version of the file in force on its start date (none
     * for an open start).
     */
    public List<BillAttFileAndJobDetail> getJobDetailByAttFileBoId(long attFileBoId) {
        List<BillAttFileAndJobDetail> jobDetails = new ArrayList<>(2);
        for (DynamicObject row : new HRBaseServiceHelper(JOB_DETAIL_ENTITY).query("",
                new QFilter[]{new QFilter("attfile", "=", attFileBoId)})) {
            BillAttFileAndJobDetail jobDetail = new BillAttFileAndJobDetail();
            jobDetail.setStartDate(row.getDate("startdate"));
            jobDetail.setEndDate(row.getDate("enddate"));
            DynamicObject version = jobDetail.getStartDate() == null ? null : BillAttFileService.getInstance()
                    .getAttFileVersionByDate(getAttFileAllVersion(attFileBoId), jobDetail.getStartDate());
            jobDetail.setAttFileVId(version == null ? null : version.getLong("id"));
            jobDetails.add(jobDetail);
        }
        return jobDetails;
    }

    /**
     * The employee of the first bill of the run made out for the attendance file, or null.
     */
    public Long getEmployeeIdByAttFileBoId(long attFileBoId) {
        for (UnifyBillApplyInitInfo initInfo : infoContext.getInitInfos()) {
            DynamicObject bill = initInfo.getBillDy() != null ? initInfo.getBillDy()
                    : findOperatingBill(initInfo.getBillId());
            if (initInfo.getAttFileBoId() == attFileBoId && bill != null && bill.getLong("employee.id") != 0L) {
                return bill.getLong("employee.id");
            }
        }
        return null;
    }

    public Boolean haveAttFileAuth(Long attFileBoId) {
        return Boolean.TRUE;
    }

    /**
     * The plans (their current rows) ever assigned to the file.
     */
    public List<DynamicObject> getAllPlan(Long attFileBoId) {
        Set<Long> planBoIds = BillPlanService.getInstance().getAllPlanBoIds(attFileBoId);
        if (planBoIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        return Arrays.asList(new HRBaseServiceHelper(UnifyEntryRuleService.PLAN_ENTITY).query("",
                new QFilter[]{new QFilter("id", "in", planBoIds)}));
    }

    /**
     * The OT types named by the calculation rows of any version of the rules of any version of
     * the file's plans.
     */
    public List<DynamicObject> getAllType(Long attFileBoId) {
        Set<Long> planBoIds = BillPlanService.getInstance().getAllPlanBoIds(attFileBoId);
        Set<Long> ruleBoIds = new HashSet<>(4);
        for (DynamicObject plan : new HRBaseServiceHelper(UnifyEntryRuleService.PLAN_ENTITY).query("",
                new QFilter[]{new QFilter("boid", "in", planBoIds)})) {
            ruleBoIds.add(WTCDynamicObjectUtils.getBaseDataId(plan, UnifyEntryRuleService.RULE_IN_PLAN));
        }
        Set<Long> typeIds = new HashSet<>(8);
        for (DynamicObject rule : new HRBaseServiceHelper(UnifyEntryRuleService.RULE_ENTITY).query("",
                new QFilter[]{new QFilter("boid", "in", ruleBoIds)})) {
            for (DynamicObject calRow : rule.getDynamicObjectCollection("overworkcalentry")) {
                typeIds.add(WTCDynamicObjectUtils.getBaseDataId(calRow, "ottype"));
            }
        }
        typeIds.remove(0L);
        if (typeIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        return Arrays.asList(new HRBaseServiceHelper("wtbd_ottype").query("",
                new QFilter[]{new QFilter("id", "in", typeIds)}));
    }

    public UnifyBillAttachmentInfo matchAttachmentInfo(List<BigDecimal> attachmentCapacity, long billId) {
        return new UnifyBillAttachmentInfo(true, null);
    }

    public BizRuleConfig getBizRuleConfig() {
        return bizRuleConfig;
    }

    /**
     * The change setting matched per duty date for the run's row of that attendance file, span and
     * type; empty when the run has no such row.
     */
    public Map<Date, DynamicObject> getChangeSetDy(long attFileBoId, Date startDate, Date endDate, long otTypeId) {
        new UnifyARCChangeSetService(this).startMatch();
        Map<Date, DynamicObject> result = new LinkedHashMap<>(4);
        for (UnifyBillDutyInfoResult dutyInfo : UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, startDate,
                endDate, otTypeId, infoContext.getBillResult())) {
            result.put(dutyInfo.getDutyDate(), dutyInfo.getMatchChangeSet());
        }
        return result;
    }

    /**
     * Which bill validators the host's business-rule configuration lets run: a validator runs
     * unless the system parameter named by its class is "false".
     */
    public static class BizRuleConfig {

        public boolean canDoRun(String validatorClassName) {
            return WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean(validatorClassName, Boolean.TRUE);
        }
    }
}
