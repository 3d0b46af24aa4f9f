/*
 * Runs validation checks and compensation-mode lookups for the entries of overtime bills, and
 * provides static helpers that turn time spans into seconds, hours or "Xh Ymin" text. Each
 * instance is bound to one OTApplyBillAssemblyResultService, and almost every instance method
 * passes its work to that service. verifyEvent maps a check type to the matching service call.
 * verifyEvents runs a list of check types in order and stops at the first failure. The
 * compensation methods first match rule-condition date ranges and then read the matched
 * calculation rule. The bill array, the validation context and the preloaded context are stored
 * here, and setPreloadedContext and refreshBillDy also pass their values to the service so both
 * stay in step.
 */
package kd.wtc.wtom.business;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationContext;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtom.business.batch.PreloadedContext;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

/**
 * Instance state is used only by the instance methods; the static time helpers and
 * getEntryDyByBillDy use no fields and can be called without an instance.
 */
public class OTBillHelper {


    /**
     * Every delegating method calls this service. The third constructor keeps it null when null is
     * passed, so callers of that constructor must supply a service before running any check.
     */
    protected OTApplyBillAssemblyResultService otApplyBillAssemblyResultService;
    /**
     * The array constructors and refreshBillDy set this field; the single-bill constructor leaves
     * it null.
     */
    protected DynamicObject[] billDys;
    private UnifyBillApplyAttr unifyBillApplyAttr;
    /**
     * Only setBizValidateContext sets this field. initBizValidateContext writes a
     * BillValidationContext under the key "billValidationContext" only while this field is
     * non-null.
     */
    private BizValidateContext bizValidateContext;
    // 预加载的上下文数据
    private PreloadedContext preloadedContext;


    /**
     * 获取加班申请附加属性
     *
     * @return
     */
    public UnifyBillApplyAttr getUnifyBillApplyAttr() {
        return this.unifyBillApplyAttr;
    }

    /**
     * 设置加班申请附加属性
     *
     * @param unifyBillApplyAttr
     */
    public void setUnifyBillApplyAttr(UnifyBillApplyAttr unifyBillApplyAttr) {
        this.unifyBillApplyAttr = unifyBillApplyAttr;
    }

    /**
     * 校验档案是否已经生效
     *
     * @param checkingDy
     * @param checkIndex
     * @param checkDate
     * @return
     */
    public BillCheckResult verifyInAttFileEffectTime(DynamicObject checkingDy, Integer checkIndex, Date checkDate) {
        // Unlike the OUT_OF_ATT_FILE case in verifyEvent, this overload checks a date chosen by
        // the caller. verifyExistDutyDateWithAttFile calls it twice, once with the day start of
        // the entry's start date and once with the day start of its end date.
        return otApplyBillAssemblyResultService.verifyInAttFileEffectTime(checkingDy, checkIndex, checkDate);
    }

    /**
     * 校验档案范围内是否存在排班信息
     *
     * @param checkingDy
     * @return
     */
    public BillCheckResult checkHaveAttFileHavePlan(DynamicObject checkingDy) {
        // Checks the whole bill rather than one entry index, so it does not go through
        // verifyEvent.
        return otApplyBillAssemblyResultService.existOnePlan(checkingDy);
    }


    /**
     * The service is built from this one bill and the entry index, so its checks work in
     * single-bill mode and billDys stays null.
     */
    public OTBillHelper(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr unifyBillApplyAttr) {

        otApplyBillAssemblyResultService = new OTApplyBillAssemblyResultService(billDy, checkIndex, unifyBillApplyAttr);
        this.unifyBillApplyAttr = unifyBillApplyAttr;
        initBizValidateContext();
    }

    /**
     * Builds a batch-mode service over all bills and keeps the apply attributes both in this
     * helper and in the service.
     */
    @SdkDeprecated
    public OTBillHelper(DynamicObject[] billDys, UnifyBillApplyAttr unifyBillApplyAttr) {
        this.billDys = billDys;
        otApplyBillAssemblyResultService =
            new OTApplyBillAssemblyResultService(billDys, unifyBillApplyAttr);
        this.unifyBillApplyAttr = unifyBillApplyAttr;
        initBizValidateContext();
    }

    /**
     * This constructor never sets unifyBillApplyAttr, so getUnifyBillApplyAttr returns null here
     * unless the setter is called.
     */
    public OTBillHelper(DynamicObject[] billDys, OTApplyBillAssemblyResultService otApplyBillAssemblyResultService) {
        this.billDys = billDys;
        if (otApplyBillAssemblyResultService != null) {
            this.otApplyBillAssemblyResultService = otApplyBillAssemblyResultService;
        }
        initBizValidateContext();
    }

    /**
     * 初始化校验上下文信息
     */
    private void initBizValidateContext() {
        // Does nothing when no validation context has been set yet.
        if (this.bizValidateContext != null) {
            BillValidationContext billValidationContext =
                (BillValidationContext)this.bizValidateContext.getValue("billValidationContext");
            // Reuses a BillValidationContext that is already in the context, so values stored in
            // it earlier are kept and only its params are replaced.
            if (billValidationContext == null) {
                billValidationContext = new BillValidationContext();
            }
            // The params hold the service's operator and a list built from the current billDys;
            // the third argument is left null.
            billValidationContext.setParams(new BillValidationParams(
                otApplyBillAssemblyResultService.getOtApplyBillOperator(), Lists.newArrayList(this.billDys), null));
            this.bizValidateContext.put("billValidationContext", billValidationContext);
        }
    }


    /**
     * 刷新加班单
     *
     * @param billDys
     */
    public void refreshBillDy(DynamicObject[] billDys) {
        // The field and the service are updated together so that later checks read the same bills.
        // If the service is null, only the field changes.
        this.billDys = billDys;
        if (otApplyBillAssemblyResultService != null) {
            otApplyBillAssemblyResultService.refreshBillDy(billDys);
        }
    }


    /**
     * 给定加班类型id集合
     * 及考勤档案，获取最新一版多版本
     *
     * @param otTypeBoIds 去重后的加班类型bo_id集合
     * @param attFileBoID 考勤档案bo_id
     * @return 加班类型bo_id及对应规则信息
     */
    @SdkDeprecated
    public static Map<Long, DynamicObject> getLatestTypeAndRuleCalDy(LinkedHashSet<Long> otTypeBoIds, long attFileBoID) {
        // The id set is only tested for being empty. The lookup itself uses just the archive bo_id
        // and the overtime bill kind, so the map can hold types that are not in the set.
        if (otTypeBoIds == null || otTypeBoIds.isEmpty()) {
            return Collections.emptyMap();
        }
        return ApplyUtil.getLatestTypeAndRuleCalDy(attFileBoID, UnifyBillEnum.OT);
    }


    /**
     * 单据单条校验
     *
     * @param otCheckTypeEnum 校验类型枚举
     * @param checkingDy      校验单据
     * @param checkingIndex   操作单据加班分录行坐标
     * @return 校验结果
     */
    public BillCheckResult checkEntry(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy,
        Integer checkingIndex) {

        // Passes a null message, which only the FROZEN check receives.
        return verifyEvent(otCheckTypeEnum, checkingDy, checkingIndex, null);
    }

    /**
     * 单据单条校验
     *
     * @param otCheckTypeEnum 校验类型枚举
     * @param checkingDy      校验单据
     * @param checkingIndex   操作单据加班分录行坐标
     * @return 校验结果
     */
    public BillCheckResult checkEntry(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy, Integer checkingIndex,
        String msg) {

        // The message reaches the service only for FROZEN; every other check type ignores it.
        return verifyEvent(otCheckTypeEnum, checkingDy, checkingIndex, msg);
    }

    /**
     * 按校验类型对单据分录执行校验：
     * 分录超出范围时直接返回成功；
     * 单据或分录已取消时，仅执行不在工作经历内、归档控制、冻结校验
     *
     * @param otCheckTypeEnum
     * @param checkingIndex
     * @return
     */
    private BillCheckResult verifyEvent(OTCheckTypeEnum otCheckTypeEnum, DynamicObject checkingDy,
        Integer checkingIndex, String msg) {
        // Starts as success, so an out-of-range index, a skipped cancelled entry, an unlisted
        // check type, or CHANGESET on a bill that is not a change bill all pass.
        BillCheckResult billCheckResult = BillCheckResult.success();
        DynamicObjectCollection entryDys = checkingDy.getDynamicObjectCollection(
            OTApplyBillAssemblyResultService.getEntryInfo(checkingDy).get("ENTRY_NAME"));
        // An index at or past the number of the bill's entry rows counts as passing instead of
        // failing. The Integer index must not be null, because it is unboxed here.
        if (checkingIndex >= entryDys.size()) {
            return billCheckResult;
        }
        // An entry counts as cancelled when the whole bill has the flag "iscancel" or when
        // BillCommonService reports that the row itself is cancelled.
        boolean entryIsCancel = checkingDy.getBoolean("iscancel") || BillCommonService.getInstance()
            .checkEntryCancelStatus(entryDys.get(checkingIndex));
        // Cancelled entries still run the work-experience, archive-control and frozen checks;
        // every other check passes them straight away.
        if (entryIsCancel && !EnumSet
            .of(OTCheckTypeEnum.WORK_NOT_IN_EXPERIENCE, OTCheckTypeEnum.ARCHIVE_CONTROL, OTCheckTypeEnum.FROZEN)
            .contains(otCheckTypeEnum)) {
            return billCheckResult;
        }
        switch (otCheckTypeEnum) {
            case LARGERTIME:
                billCheckResult = otApplyBillAssemblyResultService.checkEndTimeLarger(checkingDy, checkingIndex);
                break;
            case REPEATINONEBILL:
                billCheckResult = otApplyBillAssemblyResultService.checkRepeatInOneBill(checkingDy, checkingIndex);
                break;
            case OVER24INONEBILL:
                billCheckResult = otApplyBillAssemblyResultService.verifyOver24InOneBill(checkingDy, checkingIndex);
                break;
            case OUT_OF_ATT_FILE:
                billCheckResult = otApplyBillAssemblyResultService.verifyInAttFileEffectTime(checkingDy, checkingIndex);
                break;
            case DUTYAUTH:
                billCheckResult = otApplyBillAssemblyResultService.verifyDutyAuth(checkingDy, checkingIndex);
                break;
            case FLXS:
                billCheckResult = otApplyBillAssemblyResultService.verifyFlxOtResult(checkingDy, checkingIndex);
                break;
            case SCFLXS:
                billCheckResult = otApplyBillAssemblyResultService.verifyFlxOtResultSc(checkingDy, checkingIndex);
                break;
            case INSHIF:
                billCheckResult = otApplyBillAssemblyResultService.verifyInShift(checkingDy, checkingIndex);
                break;
            case EACHDATESHIFT:
                billCheckResult = otApplyBillAssemblyResultService.verifyEachDateShift(checkingDy, checkingIndex);
                break;
            case EXISTDUTYDATE:
                billCheckResult = otApplyBillAssemblyResultService.existDutyDate(checkingDy, checkingIndex);
                break;
            case FROZEN:
                billCheckResult = otApplyBillAssemblyResultService.verifyFrozen(checkingDy, checkingIndex, msg);
                break;
            case SHIFT:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveShift(checkingDy, checkingIndex);
                break;
            case SUSPEND:
                billCheckResult = otApplyBillAssemblyResultService.verifySuspend(checkingDy, checkingIndex);
                break;
            case PLANS:
                billCheckResult = otApplyBillAssemblyResultService.verifyHavePlan(checkingDy, checkingIndex);
                break;
            case REASON:
                billCheckResult = otApplyBillAssemblyResultService.verifyNeedReason(checkingDy, checkingIndex);
                break;
            case OVER24:
                billCheckResult = otApplyBillAssemblyResultService.verifyOver24(checkingDy, checkingIndex, true);
                break;
            case RULE:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveRule(checkingDy, checkingIndex);
                break;
            case BASESET:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveBaseSet(checkingDy, checkingIndex);
                break;
            case MINOT:
                billCheckResult = otApplyBillAssemblyResultService.verifyMinOTTIme(checkingDy, checkingIndex);
                break;
            case ADVANCE_AND_AFTER:
                billCheckResult = otApplyBillAssemblyResultService.verifyAdvanceAndAfter(checkingDy, checkingIndex);
                break;
            case MAX_LIMIT_ADVANCE:
                billCheckResult = otApplyBillAssemblyResultService.verifyMaxAdvanceLimit(checkingDy, checkingIndex);
                break;
            case REPEAT:
                billCheckResult = otApplyBillAssemblyResultService.checkRepeat(checkingDy, checkingIndex, true);
                break;
            // BASERANGE builds its own rule-condition retrievals. It collects the entry's date
            // range with match kind 1 into a one-element list, matches it, and hands the result to
            // verifyBaseDateRange.
            case BASERANGE:
                List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
                otApplyBillAssemblyResultService.collectMatchData(checkingDy, checkingIndex, 1, dateRangeDtos);
                List<RuleConditionRetrieval> ruleConditionRetrievals =
                    RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
                billCheckResult =
                    otApplyBillAssemblyResultService.verifyBaseDateRange(checkingDy, checkingIndex,
                        ruleConditionRetrievals);
                break;
            case LARGETZERO:
                billCheckResult = otApplyBillAssemblyResultService.verifyLargerZero(checkingDy, checkingIndex);
                break;
            case APPLY_SPAN:
                billCheckResult = otApplyBillAssemblyResultService.verifyApplySpan(checkingDy, checkingIndex);
                break;
            case WORK_EXPERIENCE:
                billCheckResult = otApplyBillAssemblyResultService.verifyWorkExperience(checkingDy, checkingIndex);
                break;
            case WORK_NOT_IN_EXPERIENCE:
                billCheckResult = otApplyBillAssemblyResultService.verifyNotInWorkExperience(checkingDy, checkingIndex);
                break;
            case ARCHIVE_CONTROL:
                billCheckResult = otApplyBillAssemblyResultService.getArchiveControlFailReason(checkingDy, checkingIndex);
                break;
            case CHANGESET:
                // The change-set fit is checked only on change bills; on other bills this case
                // keeps the default success.
                if (checkingDy.getBoolean("ischange")) {
                    billCheckResult = otApplyBillAssemblyResultService.verifyFitChangeSet(checkingDy, checkingIndex);
                }
                break;
            case ISHAVECHANGESET:
                billCheckResult = otApplyBillAssemblyResultService.verifyHaveChangeSet(checkingDy, checkingIndex);
                break;
            default:
                break;
        }
        return billCheckResult;
    }

    public BillCheckResult getDutyDate(DynamicObject checkingDy, Integer checkingIndex) {
        return otApplyBillAssemblyResultService.getDutyDate(checkingDy, checkingIndex);
    }

    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(DynamicObject checkingBillDy, Integer checkIndex) {
        return otApplyBillAssemblyResultService.getDutyShiftsRange(checkingBillDy, checkIndex);
    }

    /**
     * 获取加班政策
     *
     * @param checkingDy    校验单据
     * @param checkingIndex 操作单据加班分录行坐标
     * @return 加班政策实体
     */
    public BillCheckResult getPolicy(DynamicObject checkingDy, Integer checkingIndex) {
        return otApplyBillAssemblyResultService.getPolicy(checkingDy, checkingIndex);

    }

    /**
     * @param checkingDy           校验单据
     * @param checkingIndex        操作单据加班分录行坐标
     * @param containAllOperatingDy 是否包含所有操作中的单据
     * @return
     */
    public BillCheckResult getEntryOtBucket(DynamicObject checkingDy, Integer checkingIndex,
        boolean containAllOperatingDy) {
        return otApplyBillAssemblyResultService.getOtBucket(checkingDy, checkingIndex, containAllOperatingDy);
    }

    /**
     * 获取日期范围内考勤档案内的所有加班类型
     *
     * @param checkingDy
     * @return
     */
    public Set<Long> getAllOTType(DynamicObject checkingDy) {
        return otApplyBillAssemblyResultService.getOtTypeInAttFile(checkingDy);
    }

    /**
     * get otcompentmode definiton id 获取 最终补偿方式
     * @param checkingDy 校验单据
     * @param checkingIndex 操作下标
     * @param retrievals  检索时间段
     * @return 补偿方式定义id
     */
    public List<Long> getCompensateTypeDefIdNew(DynamicObject checkingDy, Integer checkingIndex,
        List<RuleConditionRetrieval> retrievals) {

        // The calculation rule is found through the given retrievals. The method then collects the
        // "otcompenmode" base-data ids of its "overworkcaldetail" rows in row order, skipping null
        // and zero ids and keeping duplicates.
        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex, retrievals);
        List<Long> compenList = new ArrayList<>(10);
        if (calDy != null) {
            DynamicObjectCollection subEntryColl = calDy.getDynamicObjectCollection("overworkcaldetail");
            // When no rule is found or it has no detail rows, the result is an empty list, never
            // null.
            if (CollectionUtils.isEmpty(subEntryColl)) {
                return new ArrayList<>(10);
            }
            for (DynamicObject subEntry : subEntryColl) {
                Long compenId = WTCDynamicObjectUtils.getBaseDataId(subEntry, "otcompenmode");
                if (compenId != null && compenId != 0L) {
                    compenList.add(compenId);
                }
            }
        }
        return compenList;
    }

    /**
     * get is emp choice 获取 是否员工选择
     * @param checkingDy 校验单据
     * @param checkingIndex 操作下标
     * @param retrievals 检索时间段
     * @return 是否员工选择
     */
    public Boolean getCompensateIsEmpChoseNew(DynamicObject checkingDy, Integer checkingIndex,
        List<RuleConditionRetrieval> retrievals) {

        DynamicObject calDy = otApplyBillAssemblyResultService.getCalDy(checkingDy, checkingIndex, retrievals);
        // Returns null rather than false when no rule matches, so callers can tell "no rule" apart
        // from "not chosen by the employee". batchIsEmpChose later turns null into false.
        if (calDy == null) {
            return null;
        }
        return calDy.getBoolean("isempchoice");
    }

    /**
     * Matches with kind 2, while BASERANGE uses kind 1. The retrievals are returned with the flag
     * so that matchCompensateType can look up the compensation list without matching again.
     */
    public Tuple<Boolean, List<RuleConditionRetrieval>> matchCompensateIsEmpChose(DynamicObject billDy,
        Integer entryIndex) {
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(1);
        otApplyBillAssemblyResultService.collectMatchData(billDy, entryIndex, 2, dateRangeDtos);
        List<RuleConditionRetrieval> retrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        Boolean isChoseByEmp = getCompensateIsEmpChoseNew(billDy, entryIndex, retrievals);
        return new Tuple<>(isChoseByEmp, retrievals);
    }

    /**
     * Returns the span in whole seconds, or 0 when a date is null or the end is not after the
     * start. The millisecond difference is divided by 1000 to four places and then truncated by
     * intValue, so 1500 ms gives 1.5000 and then 1.
     */
    public static int getIntSdTime(Date startTime, Date endTime) {
        if (startTime == null || endTime == null || !endTime.after(startTime)) {
            return 0;
        }
        BigDecimal start = new BigDecimal(startTime.getTime());
        BigDecimal end = new BigDecimal(endTime.getTime());
        return (end.subtract(start)).divide(new BigDecimal(1000), 4, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * 加班时长格式化
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static String getTimeStr(Date startTime, Date endTime) {
        // A missing start or end gives an empty string rather than zero.
        if (startTime == null || endTime == null) {
            return "";
        }
        long start = startTime.getTime();
        long end = endTime.getTime();
        // The span stays in milliseconds because getTimeStr(BigDecimal) expects milliseconds. The
        // order of the dates is not checked here.
        BigDecimal otTime = BigDecimal.valueOf(end).subtract(BigDecimal.valueOf(start));
        return getTimeStr(otTime);
    }

    /**
     * 秒转化为小时
     *
     * @param totalTime
     * @return
     */
    public static BigDecimal getHourBySec(int totalTime) {
        // Zero or negative input gives ZERO. Otherwise the value is rounded half-up to six places,
        // so 5400 s gives 1.500000.
        if (totalTime <= 0) {
            return BigDecimal.ZERO;
        }
        BigDecimal otTimeHour =
            new BigDecimal(totalTime).divide(new BigDecimal(3600), 6, RoundingMode.HALF_UP);
        return otTimeHour;
    }

    /**
     * 秒转化为X小时X分钟
     *
     * @param sec
     * @return
     */
    public static String getTimeBySec(int sec) {
        // Zero or negative input gives "0", while a zero span passed to getTimeStr gives an empty
        // string. For example, 5400 s becomes 5,400,000 ms and is formatted as "1h 30min".
        if (sec <= 0) {
            return "0";
        }
        return getTimeStr((new BigDecimal(sec + "")).multiply(BigDecimal.valueOf(1000)));
    }

    /**
     * 毫秒转化为X小时X分钟
     * 默认小时分钟
     *
     * @param time
     * @return
     */
    public static String getTimeStr(BigDecimal time) {
        // The default units are "h " with a trailing space, so the minutes follow directly, as in
        // "2h 15min".
        return getTimeStrWithUnit(time, "h ", "min");
    }

    /**
     * 毫秒转化为X小时X分钟
     * 可自定义单位
     *
     * @param time
     * @param hourStr
     * @param secStr
     * @return
     */
    public static String getTimeStrWithUnit(BigDecimal time, String hourStr, String secStr) {
        // 将毫秒转换为秒,除以1000
        time = time.divide(BigDecimal.valueOf(1000), 6, BigDecimal.ROUND_HALF_UP);
        // BigDecimal.divideAndRemainder always returns a two-element array (quotient, remainder),
        // so both length checks below are always true. The quotient becomes the hours and the
        // remainder is the leftover seconds.
        BigDecimal[] hourAndMin = time.divideAndRemainder(BigDecimal.valueOf(3600));
        int min = 0, hour = 0;
        if (hourAndMin.length > 0) {
            hour = hourAndMin[0].intValue();
        }
        if (hourAndMin.length > 1) {
            // Leftover seconds are turned into minutes, rounded half-up with no decimals. For
            // example, 5430 s gives 1 hour with 1830 s left, and 1830 / 60 = 30.5 rounds to 31,
            // giving "1h 31min".
            min = hourAndMin[hourAndMin.length - 1].divide(BigDecimal.valueOf(60), 0, RoundingMode.HALF_UP).intValue();
            // 59.5 minutes or more round up to a whole hour.
            if (min == 60) {
                hour++;
                min = 0;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // A zero part is left out, so 1800 s gives "30min", 3600 s gives "1h ", and a span under
        // 30 s gives an empty string.
        if (hour != 0) {
            stringBuilder.append(hour).append(hourStr);
        }
        if (min != 0) {
            stringBuilder.append(min).append(secStr);
        }
        return stringBuilder.toString();
    }

    /**
     * 根据加班单和下标获取分录实体
     *
     * @param billDy 加班单实体
     * @param index  下标
     * @return 加班实体
     */
    public static DynamicObject getEntryDyByBillDy(DynamicObject billDy, int index) {
        // A null bill gives null instead of throwing.
        if (billDy == null) {
            return null;
        }
        // The entry collection name comes from the service's entry info under the key
        // "ENTRY_NAME", while verifyEvent always reads "sdentry".
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        String entryName = entryInfo.get("ENTRY_NAME");
        DynamicObjectCollection dynamicObjectCollection = billDy.getDynamicObjectCollection(entryName);
        // An index past the last row gives null. With index + 1 > size, a bill with 2 rows accepts
        // indexes 0 and 1 only.
        if (dynamicObjectCollection.size() < index + 1) {
            return null;
        }

        return dynamicObjectCollection.get(index);
    }

    public OTApplyBillAssemblyResultService getOtApplyBillAssemblyResultService() {
        return otApplyBillAssemblyResultService;
    }

    /**
     * Stores the context and puts the BillValidationContext params into it.
     */
    public void setBizValidateContext(BizValidateContext bizValidateContext) {
        this.bizValidateContext = bizValidateContext;
        initBizValidateContext();
    }

    /**
     * The same context object is handed to the service so that both read the same preloaded data.
     * With no service, it is only stored here.
     */
    public void setPreloadedContext(PreloadedContext preloadedContext) {
        this.preloadedContext = preloadedContext;
        if (otApplyBillAssemblyResultService != null) {
            otApplyBillAssemblyResultService.setPreloadedContext(preloadedContext);
        }
    }

    public PreloadedContext getPreloadedContext() {
        return this.preloadedContext;
    }

    /**
     * Runs the check types in list order and returns the first failure, or success if all pass, so
     * checks later in the list never run after a failure.
     */
    public BillCheckResult verifyEvents(DynamicObject billDy, int entryIndex, List<OTCheckTypeEnum> events) {
        for (OTCheckTypeEnum checkType : events) {
            BillCheckResult result = checkEntry(checkType, billDy, entryIndex);
            if (!result.isVerifyResult()) {
                // 生效日期校验：
                if (checkType == OTCheckTypeEnum.EXISTDUTYDATE) {
                    BillCheckResult attFileResult = verifyExistDutyDateWithAttFile(billDy, entryIndex);
                    if (attFileResult != null) {
                        return attFileResult;
                    }
                } 
                return result;
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Returns null to mean "keep the original result", or a failure when the entry's start or end
     * day lies outside the archive's effective period.
     */
    private BillCheckResult verifyExistDutyDateWithAttFile(DynamicObject billDy, int entryIndex) {
        DynamicObjectCollection sdEntry = billDy.getDynamicObjectCollection("sdentry");
        // An index out of range or a missing start or end date gives null, so the caller keeps the
        // original failure.
        if (entryIndex >= sdEntry.size()) {
            return null;
        }
        DynamicObject entryDy = sdEntry.get(entryIndex);
        // 加班开始日期、加班结束日期
        Date begin = entryDy.getDate("otstartdate");
        Date end = entryDy.getDate("otenddate");
        if (begin == null || end == null) {
            return null;
        }
        // 考勤档案内校验生效日期内/外
        begin = WTCDateUtils.getDayBeginBySysTimeZ(begin);
        // Both dates are cut to the start of the day in the system time zone, so only the calendar
        // day is checked against the archive's effective period.
        end = WTCDateUtils.getDayBeginBySysTimeZ(end);
        BillCheckResult beginResult = verifyInAttFileEffectTime(billDy, entryIndex, begin);
        BillCheckResult endResult = verifyInAttFileEffectTime(billDy, entryIndex, end);
        // Only when both days pass does the original EXISTDUTYDATE failure stand. If either day
        // fails, the more specific message below is used.
        if (beginResult.isVerifyResult() && endResult.isVerifyResult()) {
            // 开始、结束日期均在档案生效期内，沿用原校验结果
            return null;
        }
        // The failure carries the EXISTDUTYDATE check type, so callers group it with the failure
        // it replaces.
        return BillCheckResult.fail(entryIndex, ResManager
            .loadKDString("请检查档案生效日期范围或有无排班。", "OTBillHelper_1", "wtc-wtom-common", new Object[0]),
            OTCheckTypeEnum.EXISTDUTYDATE.getCheckType());
    }

    /**
     * 批量获取补偿方式方式是否员工选择（只匹配一次补偿方式日期范围，大量单据相同）
     *
     * @param billDyArray
     * @return 单据下标及是否员工选择，未匹配到时为false
     */
    public Map<Integer, Boolean> batchIsEmpChose(DynamicObject[] billDyArray) {
        // Match data for entry 0 of every bill, using kind 2, is gathered into one list so that
        // rule-date matching runs once for the whole batch instead of once per bill. Only the
        // first entry of each bill is considered.
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(billDyArray.length);
        for (DynamicObject billDy : billDyArray) {
            otApplyBillAssemblyResultService.collectMatchData(billDy, 0, 2, dateRangeDtos);
        }
        List<RuleConditionRetrieval> retrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        Map<Integer, Boolean> result = new HashMap<>(billDyArray.length);
        for (int i = 0; i < billDyArray.length; i++) {
            Boolean isChoseByEmp = getCompensateIsEmpChoseNew(billDyArray[i], 0, retrievals);
            // Keys are positions in the input array, and bills with no matching rule map to false,
            // never null.
            result.put(i, isChoseByEmp == null ? Boolean.FALSE : isChoseByEmp);
        }
        return result;
    }

    /**
     * 匹配补偿方式（通过加班单、当前加班明细、当前补偿方式、求是否员工选择）
     *
     * @param billDy           加班单
     * @param entryIndex       加班明细
     * @param currentCompTypeId 当前补偿方式
     * @return Tuple<补偿方式,是否员工选择>
     */
    public Tuple<Long, Boolean> matchCompensateType(DynamicObject billDy, int entryIndex, long currentCompTypeId) {
        // The compensation list is found with the same retrievals that produced the
        // employee-choice flag, so both come from one match.
        Tuple<Boolean, List<RuleConditionRetrieval>> matchResult = matchCompensateIsEmpChose(billDy, entryIndex);
        Boolean isChoseByEmp = matchResult.item1;
        List<RuleConditionRetrieval> retrievals = matchResult.item2;
        List<Long> compensateTypeList = getCompensateTypeDefIdNew(billDy, entryIndex, retrievals);
        long resultTypeId;
        // The current mode is kept if the rule allows it; otherwise the first allowed mode is
        // used, and if the list is empty the EMPTY mode's id is used. With allowed modes [A, B], a
        // current B stays B, a current C becomes A, and an empty list gives EMPTY.
        if (!CollectionUtils.isEmpty(compensateTypeList) && compensateTypeList.contains(currentCompTypeId)) {
            resultTypeId = currentCompTypeId;
        } else if (!CollectionUtils.isEmpty(compensateTypeList)) {
            resultTypeId = compensateTypeList.get(0);
        } else {
            resultTypeId = OtCompentEnum.EMPTY.getPkId();
        }
        return new Tuple<>(resultTypeId, isChoseByEmp);
    }

}
