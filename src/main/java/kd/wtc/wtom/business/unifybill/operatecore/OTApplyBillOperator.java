/*
 * Runs the overtime (OT) kind of unify bill through the shared operator base. For each bill and
 * entry, it works out duty dates, shifts, rule versions, frozen and suspend periods, and OT-only
 * checks. Every lookup builds a fresh matching service around this operator and calls
 * getUnifyResult(billId, entryIndex, this). Each match method instead calls startMatch on a fresh
 * service. register() adds four OT-only match steps to the base call-enum map, so the base chain
 * can run them by key. The bill list, date format and bill-info context are shared through this
 * instance with every service it builds.
 */
package kd.wtc.wtom.business.unifybill.operatecore;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCAdvanceAndAfterService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCBaseSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCChangeSetService;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.UnifyARCRuleCalService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryAttFileVersionService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyAuthService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyPlanService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryEachDateShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryFrozenService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryRuleService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftRangeService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryShiftService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntrySuspendService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtom.business.unifybill.matchcore.afterrulecal.UnifyARCMinOtTimeService;
import kd.wtc.wtom.business.unifybill.matchcore.afterrulecal.UnifyARCNeedReasonService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryDutyDateOtService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryFlxOtService;
import kd.wtc.wtom.business.unifybill.matchcore.entry.UnifyEntryInShiftService;

@SdkDeprecated
public class OTApplyBillOperator extends WtcAbstractUnityBillOperator {

    /**
     * The bills this operator works on. After the constructor it is never null: a null or empty
     * argument becomes an immutable empty list.
     */
    private final List<DynamicObject> operatingDyList;

    private static final Log LOG = LogFactory.getLog(OTApplyBillOperator.class);


    /**
     * Fixes the bill kind to OT. It is passed to the base constructor and returned by
     * getUnifyBillEnum, so the two always agree.
     */
    private static final UnifyBillEnum BILLTYPE = UnifyBillEnum.OT;

    /**
     * The user's date format, set to the system time zone in the constructor, and handed out by
     * getUserSimpleDateFormat.
     */
    private SimpleDateFormat userSimpleDateFormat;

    @SdkDeprecated
    public OTApplyBillOperator(UnifyBillInfoContext billInfoContext, List<DynamicObject> operatingDyList) {
        // The base class gets the list exactly as passed, which may be null. Only this class's own
        // field is normalised on the next line.
        super(billInfoContext,operatingDyList,BILLTYPE);
        // Normalising here lets getDutyDate read operatingDyList.size() for its log and pass the
        // list to the duty-date service without a null check.
        this.operatingDyList = CollectionUtils.isEmpty(operatingDyList) ? Collections.emptyList() : operatingDyList;
        this.userSimpleDateFormat = WTCInteDateUtil.getUserSimpleDateFormat();
        // Moves the format onto the system time zone, so dates formatted through it follow that
        // zone and not the JVM default.
        userSimpleDateFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
    }


    public UnifyBillEnum getUnifyBillEnum() {
        return BILLTYPE;
    }

    @Override
    protected void register() {
        // The base steps are registered first, then the OT steps are added. A put with a key the
        // base already uses replaces the base handler for that step. The method references are
        // bound to this operator, so each step runs against its context.
        super.register();
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchNeedReason,this::matchNeedReason);
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchInShiftOt,this::matchInShiftOt);
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchFlxOtResult,this::matchFlxOtResult);
        getCallEnumAndMatchMap().put(UnifyCallChainEnum.matchMinOTTime,this::matchMinOTTime);
    }


    /**
     * 弹性时段加班校验
     */
    @SdkDeprecated
    public Map<Date, Boolean> getFlxOtResult(long billId,int entryIndex){
        // Returns, per date, the flexible-period overtime check result for the entry. The service
        // is rebuilt on every call, and nothing is cached in this class.
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        return unifyEntryFlxOtService.getUnifyResult(billId,entryIndex,this);
    }

    /**
     * The match step registered under matchFlxOtResult. It runs the flexible-period overtime
     * matching for the whole batch.
     */
    public void matchFlxOtResult()  {
        UnifyEntryFlxOtService unifyEntryFlxOtService = new UnifyEntryFlxOtService(this);
        unifyEntryFlxOtService.startMatch();
    }

    @SdkDeprecated
    public boolean getInShiftOtResult(long billId,int entryIndex){
        UnifyEntryInShiftService inShiftService = new UnifyEntryInShiftService(this);

        // The service result is untyped here, so it is cast and unboxed to a primitive boolean.
        // That boolean says whether the overtime falls inside the shift.
        return (boolean) inShiftService.getUnifyResult(billId,entryIndex,this);
    }

    /**
     * The match step registered under matchInShiftOt.
     */
    public void matchInShiftOt()  {
        UnifyEntryInShiftService inShiftService = new UnifyEntryInShiftService(this);
        inShiftService.startMatch();
    }



    @SdkDeprecated
    public Map<Date,Boolean> getNeedReason(long billId,int entryIndex){
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);

        // Returns, per date, whether an overtime reason must be entered for this entry.
        return needReasonService.getUnifyResult(billId,entryIndex,this);

    }
    /**
     * 加班原因必录识别
     */
    public void matchNeedReason()  {
        // The match step registered under matchNeedReason. It works out for the batch whether an
        // overtime reason is required.
        UnifyARCNeedReasonService needReasonService = new UnifyARCNeedReasonService(this);
        needReasonService.startMatch();
    }

    /**
     * 获取最小加班时长+单位
     * @param billId 加班申请单ID
     * @param entryIndex 分录index
     * @return 最小加班时长+单位，Map<Date, Tuple<单位,时长>>
     */
    @SdkDeprecated
    public Map<Date, Tuple<String, Integer>> getMinOTTime(long billId, int entryIndex){

        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
     // Each date maps to a tuple whose first item is the unit and whose second is the minimum
     // duration, as the javadoc above gives.
     return  minOtTimeService.getUnifyResult(billId, entryIndex,this);
    }

    public void matchMinOTTime()  {

        UnifyARCMinOtTimeService minOtTimeService = new UnifyARCMinOtTimeService(this);
        // The match step registered under matchMinOTTime.
        minOtTimeService.startMatch();
    }

    /**
     * 获取加班排班
     * @param billId 加班申请单ID
     * @param entryIndex 分录index
     * @return 排班范围内的班次
     */
    @SdkDeprecated
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long billId,int entryIndex){
        // The guard skips building the log arguments when debug is off. The same pattern is used
        // in each lookup below.
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getDutyShiftsRange,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryShiftRangeService service = new UnifyEntryShiftRangeService(this);
        // Returns the duty shift and shift pairs that fall inside the scheduling range of the
        // entry.
        return service.getUnifyResult(billId, entryIndex, this);
    }

    @SdkDeprecated
    public List<Date> getEachDateWithNoShift(long billId, int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getEachDateWithShift,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryEachDateShiftService eachDateShiftService = new UnifyEntryEachDateShiftService(this);
        // Returns the dates of the entry that have no shift.
        return eachDateShiftService.getUnifyResult(billId,entryIndex,this );
    }

    @SdkDeprecated
    public Map<Date, Shift> getShift(long billId, int entryIndex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getShift,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryShiftService shiftService = new UnifyEntryShiftService(this);
        return shiftService.getUnifyResult(billId, entryIndex, this);
    }

    @SdkDeprecated
    public Map<Date, DutyShift> getDutyShift(long billId, int entryIndex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getDutyShift,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryDutyShiftService dutyShiftService = new UnifyEntryDutyShiftService(this);
        return dutyShiftService.getUnifyResult(billId, entryIndex, this);
    }


    public Map<Date, DynamicObject> getAttFileVersion(long billId,int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getAttFileVersion,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryAttFileVersionService attFileVersionService = new UnifyEntryAttFileVersionService(this);

        return  attFileVersionService.getUnifyResult(billId,entryIndex,this);
    }
    @SdkDeprecated
    public Map<Date, DynamicObject> getPlanDy(long billId, int entryIndex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getPlanDy,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryDutyPlanService planService = new UnifyEntryDutyPlanService(this);
        return planService.getUnifyResult(billId, entryIndex, this);
    }




    public Map<Date, DynamicObject> getRuleDy(long billId, int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getRuleDy,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryRuleService ruleService = new UnifyEntryRuleService(this);
        // Also has no @SdkDeprecated mark. It returns the rule that applies to the entry on each
        // date.
        return ruleService.getUnifyResult(billId, entryIndex, this);

    }
    @SdkDeprecated
    public Map<Date, DynamicObject> getRuleCalDy(long billId,int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getRuleCalDy,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyARCRuleCalService ruleCalService = new UnifyARCRuleCalService(this);
        // Returns the rule calculation object for each date of the entry.
        return ruleCalService.getUnifyResult(billId, entryIndex, this);

    }

    @SdkDeprecated
    public Map<Date, DynamicObject> getBaseSetDy(long billId,int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getBaseSetDy,billId={},entryIndex={}", billId, entryIndex);
        }
        // 规则主版本
        UnifyARCBaseSetService baseSetService = new UnifyARCBaseSetService(this);
        return baseSetService.getUnifyResult(billId, entryIndex, this);

    }


    public Map<Date, DynamicObject> getChangeSetDy(long billId,int entryIndex){
        // Logs at info level on every call, with no debug guard, unlike the other lookups.
        LOG.info("OTApplyBillOperator.getChangeSetDy,billId={},entryIndex={}", billId, entryIndex);

        // 加班规则
        UnifyARCChangeSetService changeSetService = new UnifyARCChangeSetService(this);
        return changeSetService.getUnifyResult(billId, entryIndex, this);
    }




    // -----------------------------------------校验类---------------------------------

    @SdkDeprecated
    public Map<Date,Tuple<Date,Date>> getBillFrozenInfo(long billId,int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getBillFrozenInfo,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryFrozenService frozenService = new UnifyEntryFrozenService(this);
        // Returns, per date, the start and end of the frozen period that applies to the entry.
        return frozenService.getUnifyResult(billId,entryIndex,this);
    }

    @SdkDeprecated
    public Map<Date, Boolean> verifyNotInSuspend(long billId,int entryIndex){
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.verifyNotInSuspend,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntrySuspendService suspendService = new UnifyEntrySuspendService(this);
        // Returns, per date, the suspend-period check result, as its name says it verifies the
        // date is not suspended.
        return suspendService.getUnifyResult(billId,entryIndex,this);
    }

    @SdkDeprecated
    public Map<Date, UnifyBillAdvanceAfterInfo> getAdvanceAndAfterInfo(long billId, int entryIndex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getAdvanceAndAfterInfo,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyARCAdvanceAndAfterService advanceAndAfterService = new UnifyARCAdvanceAndAfterService(this);
        // Returns, per date, the advance and after-the-fact application info for the entry.
        return advanceAndAfterService.getUnifyResult(billId,entryIndex,this);
    }

    @SdkDeprecated
    public  Map<Date, Boolean> getDutyAuth(long billId, int entryIndex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillOperator.getDutyAuth,billId={},entryIndex={}", billId, entryIndex);
        }
        UnifyEntryDutyAuthService dutyAuthService = new UnifyEntryDutyAuthService(this);
        // Returns, per date, the result of the duty authorisation check.
        return  dutyAuthService.getUnifyResult(billId, entryIndex, this);


    }

    /**
     * 加班申请可以选多天，这里需要对返回多天的处理
     * @param billId 加班申请单ID
     * @param entryIndex 分录index
     */
    @SdkDeprecated
    public Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getDutyDate(long billId, int entryIndex) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("WtcAbstractApplyBillService.getDutyDate,billId={},entryIndex={},operatingDy.size = {}", billId,
                    entryIndex, operatingDyList.size());
        }
        // This is the only service that also gets the operating bill list. It returns the duty
        // dates of the entry, which can be several because an overtime entry may span days,
        // together with an error enum.
        UnifyEntryDutyDateOtService otService = new UnifyEntryDutyDateOtService(this,operatingDyList);

        return otService.getUnifyResult(billId,entryIndex,this);

    }






    public void matchDutyDate()  {
        // Builds the same duty-date service with the same bill list as getDutyDate, but runs
        // matching for the whole batch instead of one entry.
        UnifyEntryDutyDateOtService otService = new UnifyEntryDutyDateOtService(this,operatingDyList);
        otService.startMatch();
    }


    public SimpleDateFormat getUserSimpleDateFormat() {
        // Returns the instance itself, not a copy, so every caller shares the time zone set in the
        // constructor.
        return userSimpleDateFormat;
    }
}
