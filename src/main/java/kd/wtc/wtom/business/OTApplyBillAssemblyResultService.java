/*
 * Runs the individual checks an overtime application bill goes through, each returning a
 * BillCheckResult for one bill and, usually, one entry row given by its zero-based index. A
 * constructor loads the bills' entry times into an OTApplyBillOperator. The operator answers
 * per-bill, per-row queries keyed by date: duty dates, schedules and shifts, base settings, rules,
 * plans, frozen periods. Most check methods first call initCheckingInfo to fill the shared
 * checking fields, then turn the operator's answer into a pass or a localized failure, in
 * single-style text or row-numbered text. Costlier cross-bill results (time buckets, repeats,
 * 24-hour totals, archive control) are computed lazily for all loaded bills and cached in fields
 * keyed by the bill being checked. mergeBillCheckResult folds the per-check results into one
 * result keyed by row index.
 */
package kd.wtc.wtom.business;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlItem;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateRequest;
import kd.sdk.wtc.wtp.business.archctrl.model.ArchiveControlValidateResult;
import kd.wtc.wtbs.business.archctrl.ArchiveControlSupport;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeRepeated;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAttachmentInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeService;
import kd.wtc.wtom.business.batch.PreloadedContext;
import kd.wtc.wtom.business.check.OtCalculateBucketReqInfo;
import kd.wtc.wtom.business.check.OtCalculateRepeatReqInfo;
import kd.wtc.wtom.business.check.OtCalculateTwentyFourReqInfo;
import kd.wtc.wtom.business.check.OtTimeBucketService;
import kd.wtc.wtom.business.check.OtTimeRepeatedService;
import kd.wtc.wtom.business.check.TwentyFourCheck;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.matchcore.otrule.OtChangeApplyService;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.business.web.validation.OTBillWorkExperienceCheckService;
import kd.wtc.wtom.business.web.validation.OtAdviceAndAfterCheckService;
import kd.wtc.wtom.business.web.validation.OtBillAttFileCheckService;
import kd.wtc.wtom.business.web.validation.OtBillDurationZeroCheckService;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.constants.TimeUnitEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResult;
import kd.wtc.wtom.common.model.otapply.OverTwentyFourVo;

/**
 * Each public check rewrites the shared checking fields and may fill the lazy caches, so one
 * instance serves one sequence of calls at a time, and the caches stay tied to the bills it was
 * built with.
 */
public class OTApplyBillAssemblyResultService {

    private static final Log LOG = LogFactory.getLog(OTApplyBillAssemblyResultService.class);

    // 加班单表单数据
    private DynamicObject[] billDys;

    // 加班单封装类
    private OTApplyBillOperator otApplyBillOperator;

    /**
     * State of the bill and row currently under check, written by initCheckingInfo.
     * checkingShowIndex is the one-based row number used in messages, and checkingEntryDy is the
     * entry at that row. Methods that read these fields must call initCheckingInfo first, or they
     * see the values left by an earlier check.
     */
    private DynamicObject checkingBillDy;
    private String checkingOtApplyType;
    private Integer checkingShowIndex;
    private DynamicObject checkingEntryDy;

    // 检查用时间范围
    private Date checkQueryStartTime;
    private Date checkQueryEndTime;
    // 检查用时间范围描述
    private String checkingTimeInfo;

    /**
     * Ids of the bill scope each cached calculation was made for: -1 means all loaded bills, any
     * other value one bill. A cache counts as a hit only when its result field is also non-null,
     * so the initial -1L does not skip the first calculation.
     */
    private Long needCheckBucketId = -1L;
    private Long needCheck24Id = -1L;
    private Long needCheckRepeatId = -1L;

    // 暂存的加班时段计算结果
    private List<OtTimeBucketResult> otTimeBucketResult;
    /**
     * Cached per-employee, per-duty-date overtime and leave totals from the 24-hour calculation.
     * They are reused while needCheck24Id still matches the requested scope.
     */
    private List<OverTwentyFourVo> belongAndPersonDuration;
    // 暂存的重复加班单
    private Map<Long, List<OtTimeRepeated>> respectBill;
    // 暂存的提前/事后申请限制信息
    private List<BillServiceAdvAfterResp> maxLimitInfo;
    // 假期
    private Map<Long, List<VaValidateTimeRspModel>> vaInfoMap;

    // 加班单上下文，用于辅助各类检查接口
    private OTApplyBillInitData applyBillInitDataContext;
    // 生效卡信息上下文
    private Map<String, Date> effectCardInfoContext;

    // 档案控制暂存信息
    private Map<Long, DynamicObject> parentDyMap;
    /**
     * Archive control failures grouped by bill id. getArchiveControlResult fills this once for
     * all loaded bills.
     */
    private Map<Long, List<ArchiveControlValidateResult>> archiveControlValidateResultsMap;
    // 缓存加载的上下文
    private PreloadedContext preloadedContext;
    /**
     * Seconds per minute, used to turn configured spans and minimum times into seconds.
     */
    private static final int SEC_IN_MIN = 60;

    /**
     * Seconds per hour, used when a minimum overtime time is configured in hours.
     */
    private static final int SEC_IN_HOUR = 3600;

    /**
     * Keys of the map built by getEntryInfoByType. Each key maps to the entry field name that
     * holds that value for the bill's apply type.
     */
    public static final String ENTRY_NAME = "ENTRY_NAME";
    public static final String OT_TYPE_NAME = "OT_TYPE_NAME";
    public static final String START_TIME_NAME = "START_TIME_NAME";
    public static final String END_TIME_NAME = "END_TIME_NAME";
    public static final String DUTY_DAY_NAME = "DUTY_DAY_NAME";
    public static final String COMPENSATE_NAME = "COMPENSATE_NAME";
    public static final String OT_TIME_NAME = "OT_TIME_NAME";

    /**
     * One day as milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, and as seconds, 86,400. These are
     * the 24-hour limits used by verifyOver24InOneBill.
     */
    public static final BigDecimal DAY_MILLISECOND = BigDecimal.valueOf(24 * 60 * 60 * 1000);
    public static final BigDecimal DAY_SECOND = BigDecimal.valueOf(24 * 60 * 60);


    /**
     * 加班单装配结果检查对象
     *
     * @param billDys 当前检查的单据数组
     */
    public OTApplyBillAssemblyResultService(DynamicObject[] billDys, UnifyBillApplyAttr attr) {
        // Builds the operator over every row of every bill, so it can answer for any bill and row
        // afterwards.
        init(billDys, attr);
    }

    /**
     * Collects the time pairs of all rows of all bills (index null) and wraps them with the apply
     * attributes in one UnifyBillInfoContext. Context and bills then go to the operator. billDys
     * is kept because the lazily built caches read it later.
     */
    private void init(DynamicObject[] billDys, UnifyBillApplyAttr attr) {
        List<UnifyBillApplyInitInfo> initInfos = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject billDy : billDys) {
            initInfos.add(getTimePairInfo(billDy, null));
        }
        UnifyBillInfoContext context = new UnifyBillInfoContext(initInfos, attr);

        otApplyBillOperator = new OTApplyBillOperator(context, Lists.newArrayList(billDys));
        this.billDys = billDys;
    }

    /**
     * 加班单装配结果检查对象
     *
     * @param billDy     加班单原始对象
     * @param checkIndex ot单明细行下标
     */
    public OTApplyBillAssemblyResultService(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr applyAttr) {
        // 直接初始化检查中的数据
        initEntryData(billDy, checkIndex, applyAttr);
    }

    /**
     * Single-bill, single-row setup. Only the row at checkIndex becomes init info, so the operator
     * holds data for that row alone, and later checks on this instance must use the same index.
     */
    private void initEntryData(DynamicObject billDy, Integer checkIndex, UnifyBillApplyAttr applyAttr){
        this.checkingOtApplyType = billDy.getString("otapplytype");
        billDys = new DynamicObject[]{billDy};
        List<UnifyBillApplyInitInfo> initInfos = Lists.newArrayListWithExpectedSize(10);
        initInfos.add(getTimePairInfo(billDy, checkIndex));

        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId(applyAttr.getAttFileF7AuthAppId());
        attr.setAttFileAuthField("attfilebasef7");

        UnifyBillInfoContext context = new UnifyBillInfoContext(initInfos, applyAttr);
        otApplyBillOperator = new OTApplyBillOperator(context, Lists.newArrayList(billDy));
        this.billDys = new DynamicObject[]{billDy};
    }

    /**
     * 初始化当前检查的单据信息
     *
     * @param billDy     加班单
     * @param checkIndex 下标
     */
    private void initCheckingInfo(DynamicObject billDy, Integer checkIndex) {


        // Bill-level fields are always set. The row, display index and time range are set only
        // when checkIndex is given. A null checkIndex therefore leaves checkingEntryDy and
        // checkingShowIndex as an earlier call set them.
        String applyType = billDy.getString("otapplytype");
        this.checkingBillDy = billDy;
        this.checkingOtApplyType = applyType;
        if (checkIndex != null) {
            // 展示用行号（下标从0开始，展示从1开始）
            this.checkingShowIndex = checkIndex + 1;
            // 当前检查到的ot单
            Map<String, String> entryInfo = getEntryInfo(billDy);
            // The row is read from the sdentry or scentry collection, whichever getEntryInfo names
            // for the apply type.
            DynamicObject entryDy = billDy.getDynamicObjectCollection(entryInfo.get(ENTRY_NAME)).get(checkIndex);
            this.checkingEntryDy = entryDy;

            // 检查用时间范围
            Tuple<Date, Date> initStartTimeAndEndTime = getContextStartTimeAndEndTime(entryDy, applyType);
            // A row without start and end (for example an SC row without otdate) returns here.
            // checkQueryStartTime, checkQueryEndTime and checkingTimeInfo are not touched, so they
            // keep the values from an earlier call.
            if (initStartTimeAndEndTime == null) {
                return;
            }
            this.checkQueryStartTime = initStartTimeAndEndTime.item1;
            this.checkQueryEndTime = initStartTimeAndEndTime.item2;

            if (checkQueryStartTime != null && checkQueryEndTime != null) {
                // Both ends are formatted with the operator's user date format. An SC row has the
                // same value at both ends, so its text is a single date. A span whose ends format
                // differently reads start, the localized "to" word, then end.
                String start = otApplyBillOperator.getUserSimpleDateFormat().format(checkQueryStartTime);
                String end = otApplyBillOperator.getUserSimpleDateFormat().format(checkQueryEndTime);
                if (HRStringUtils.equals(start, end)) {
                    // 如果起止日期一样，只显示一个日期
                    this.checkingTimeInfo = start;
                } else {
                    this.checkingTimeInfo = start + OTKdStringHelper.to() + end;
                }
            }
        }
    }


    /**
     * 合并归属加班单检查结果
     *
     * @param billCheckResults 检查结果列表
     * @return 合并后的结果
     */
    public static BillCheckResult mergeBillCheckResult(BillCheckResult... billCheckResults) {
        // 全部检查通过的信息
        BillCheckResult all = BillCheckResult.success();
        // 检查未通过的单据下标和项目
        TreeMap<Integer, List<OtBillValidateErrorInfo>> failEnumAndReasonMap = new TreeMap<>();
        // Null results are skipped. One failed input makes the merged result fail. Its failures
        // are merged per row index and, within a row, per fail code. So two results that both fail
        // row 2 with code X, with reasons a and b, give row 2 a single code-X entry listing a and
        // then b.
        for (BillCheckResult checkResult : billCheckResults) {
            if (checkResult == null) {
                continue;
            }
            if (!checkResult.isVerifyResult()) {
                all.setVerifyResult(false);
                // 获取当前归属加班单所有检查项目失败的下标
                TreeMap<Integer, List<OtBillValidateErrorInfo>> indexAndFailMap = checkResult.getFailEnumAndReasonMap();
                if (indexAndFailMap != null && indexAndFailMap.size() != 0) {
                    for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> indexAndFail : indexAndFailMap.entrySet()) {
                        // 获取当前检查项目失败的下标
                        Integer index = indexAndFail.getKey();
                        // 检查项目失败中文原因
                        List<OtBillValidateErrorInfo> needMergeFailInfoList = indexAndFail.getValue();
                        // 所有归属加班单合并后的项目
                        List<OtBillValidateErrorInfo> allFailInfoList = failEnumAndReasonMap.computeIfAbsent(index, k -> new ArrayList<>(10));
                        // 归属加班单检查项目的中文原因
                        for (OtBillValidateErrorInfo otBillValidateErrorInfo : needMergeFailInfoList) {
                            // Blank reasons are removed from the input's own list. An entry left
                            // without a code or without reasons adds nothing.
                            List<String> mergeFail = otBillValidateErrorInfo.getFailReasonList();
                            // 清理无错误原因的提示
                            mergeFail.removeIf(HRStringUtils::isEmpty);
                            // 检查编码
                            String checkCode = otBillValidateErrorInfo.getFailCode();
                            if (HRStringUtils.isEmpty(checkCode) || WTCCollections.isEmpty(mergeFail)) {
                                continue;
                            }
                            // 获取或者初始化对应的内容
                            List<String> allFail = getFailReasonAndInit(allFailInfoList, checkCode);
                            // 加入错误原因
                            allFail.addAll(mergeFail);
                        }
                    }
                }
            }
            // Warnings are copied from every result, whether it passed or failed. Because putAll
            // is used, a later result's warnings for the same row replace an earlier one's instead
            // of being merged.
            if (WTCCollections.isNotEmpty(checkResult.getWarnEnumAndReasonMap())) {
                all.getWarnEnumAndReasonMap().putAll(checkResult.getWarnEnumAndReasonMap());
            }
        }
        // 设置所有的检查未通过的归属加班单下标和当前归属加班单的所有检查项未通过的中文
        all.setFailEnumAndReasonMap(failEnumAndReasonMap);
        // 处理未通过内容
        handleFailInfoMap(all);
        return all;
    }

    /**
     * 处理未通过内容
     *
     * @param all 检查结果
     */
    private static void handleFailInfoMap(BillCheckResult all) {
        // Flattens failEnumAndReasonMap into failInfoMap. For each row it collects the non-blank
        // reasons of all its fail codes, in list order. A row whose reasons are all blank gets no
        // key. An empty or null input still sets an empty failInfoMap, so the result carries a map
        // after this call.
        if (all == null) {
            return;
        }
        // 提示内容
        TreeMap<Integer, List<String>> failInfoMap = new TreeMap<>();
        if (WTCCollections.isEmpty(all.getFailEnumAndReasonMap())) {
            all.setFailInfoMap(failInfoMap);
            return;
        }
        // 未通过内容
        Map<Integer, List<OtBillValidateErrorInfo>> failEnumAndReasonMap = all.getFailEnumAndReasonMap();
        for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> indexAndFail : failEnumAndReasonMap.entrySet()) {
            Integer key = indexAndFail.getKey();
            List<String> failReason = new ArrayList<>(10);
            List<OtBillValidateErrorInfo> value = indexAndFail.getValue();
            if (WTCCollections.isNotEmpty(value)) {
                for (OtBillValidateErrorInfo otBillValidateErrorInfo : value) {
                    List<String> failReasonList = otBillValidateErrorInfo.getFailReasonList();
                    if (WTCCollections.isEmpty(failReasonList)) {
                        continue;
                    }
                    // Blank reasons are stripped in place, which changes the lists held by the
                    // error infos.
                    failReasonList.removeIf(HRStringUtils::isEmpty);
                    if (WTCCollections.isEmpty(failReasonList)) {
                        continue;
                    }
                    failReason.addAll(failReasonList);
                }
            }
            // 将当前检查项目失败的中文设置进
            if (WTCCollections.isNotEmpty(failReason)) {
                failInfoMap.put(key, failReason);
            }
        }
        all.setFailInfoMap(failInfoMap);

    }

    /**
     * 获取失败内容
     *
     * @param failEnumAndReasonList 失败内容
     * @param checkCode             检查编码
     * @return 失败原因
     */
    private static List<String> getFailReasonAndInit(List<OtBillValidateErrorInfo> failEnumAndReasonList, String checkCode) {
        // Returns the live reason list of the entry with this code, so the caller appends to it
        // directly. A missing list is replaced by a new one stored on the entry. When no entry
        // matches, a new entry with this code is appended. With a null list or a blank code, a
        // detached list is returned and nothing is recorded. If several entries share the code,
        // the last one's list is returned.
        if (failEnumAndReasonList == null || HRStringUtils.isEmpty(checkCode)) {
            return new ArrayList<>(10);
        }
        boolean match = false;
        List<String> failReason = null;
        for (OtBillValidateErrorInfo otBillValidateErrorInfo : failEnumAndReasonList) {
            if (HRStringUtils.equals(otBillValidateErrorInfo.getFailCode(), checkCode)) {
                List<String> failReasonList = otBillValidateErrorInfo.getFailReasonList();
                if (failReasonList == null) {
                    failReasonList = new ArrayList<>(10);
                    // 此处更新掉，避免为空
                    otBillValidateErrorInfo.setFailReasonList(failReasonList);
                }
                failReason = failReasonList;
                match = true;
            }
        }
        if (!match) {
            failReason = new ArrayList<>(10);
            OtBillValidateErrorInfo otBillValidateErrorInfo = new OtBillValidateErrorInfo();
            otBillValidateErrorInfo.setFailCode(checkCode);
            otBillValidateErrorInfo.setFailReasonList(failReason);
            failEnumAndReasonList.add(otBillValidateErrorInfo);
        }
        return failReason;
    }

    /**
     * 获取加班单检查的档案控制结果
     * 注意传入参数列表的索引一定是从0开始，而不是seq
     *
     * @param checkingBillDy 检查的加班单
     * @param checkIndex     检查的下标
     * @return 检查结果
     */
    public BillCheckResult getArchiveControlFailReason(DynamicObject checkingBillDy, Integer checkIndex) {
        // A null row means nothing to check. Archive control results are matched by entry seq,
        // taken as index plus one, so row index 0 is looked up as seq 1 among the item seqs set in
        // getArchiveControlValidateResults.
        if (checkIndex == null) {
            return BillCheckResult.success();
        }
        initCheckingInfo(checkingBillDy, checkIndex);
        int entrySeq =checkIndex+1;
        // 当前加班单的检查结果
        Map<Long, List<ArchiveControlValidateResult>> billResultMap = getArchiveControlResult();
        // The operation name shown in messages comes from the form operation for the current op
        // key, falling back to save when no key is set.
        FormOperate operate = FormMetadataCache.getFormOperation(checkingBillDy.getDataEntityType().getName(),
                StringUtils.isEmpty(getOpKey()) ? "save" : getOpKey());
        String otApplyType = checkingBillDy.getString("otapplytype");
        // otapplytype "1" reads sdentry, and any other value reads scentry; the same rule picks
        // the parent's collection below.
        String entryKey = StringUtils.equals(otApplyType, "1") ? "sdentry" : "scentry";

        // The parent is looked up among the loaded bills by id, so it is found only when it was
        // loaded into this instance. Otherwise parentDy is null and the parent entry list is
        // empty.
        long parentId = checkingBillDy.getLong("parent");
        // 父单据加班单
        DynamicObject parentDy = getParentDyMap().get(parentId);

        // 所有分录
        DynamicObjectCollection entries = checkingBillDy.getDynamicObjectCollection(entryKey);
        // 父单据分录
        Object o = parentDy != null ? parentDy.getDynamicObjectCollection(entryKey) :
                Collections.emptyList();

        List<String> failMsgs = new ArrayList<>(entries.size());
        // 当前加班单的id
        long billId = checkingBillDy.getLong("id");
        // 父类的加班单检查结果
        List<ArchiveControlValidateResult> parentResultList = billResultMap.get(parentId);
        // 当前单据的结果
        List<ArchiveControlValidateResult> currValidateResult = billResultMap.get(billId);

        // 按照seq分组
        Map<Integer, List<ArchiveControlValidateResult>> parentResultListSeqMap = parentResultList != null ?
                parentResultList.stream().collect(Collectors.groupingBy(dy -> dy.getItem().getSeq())) : Collections.emptyMap();
        // Both result lists are grouped by item seq, so one row's failures can be fetched with
        // entrySeq.
        Map<Integer, List<ArchiveControlValidateResult>> currResultListSeqMap = currValidateResult != null ?
                currValidateResult.stream().collect(Collectors.groupingBy(dy -> dy.getItem().getSeq())) : Collections.emptyMap();
        // 父单据检查失败的内容
        List<ArchiveControlValidateResult> entryParentResList = parentResultListSeqMap.get(entrySeq);

        // Parent failures for this row are reported only when the parent is loaded and the
        // operation is not change. They are skipped when the row still equals the parent's row at
        // the same index and the current bill also fails that seq. In that case the row gets no
        // message at all, because the current results below are read only for seqs the parent did
        // not fail.
        if (WTCCollections.isNotEmpty(entryParentResList) && parentDy != null && !"change".equals(getOpKey())) {
            int index = checkIndex;
            boolean isChange = true;
            // 分录与父单据对应分录一致且当前单据也未通过时，视为未变更
            if (index >= 0 && index < entries.size() && index < ((List<?>) o).size() && currResultListSeqMap.containsKey(entrySeq)
                    && isSameEntry(otApplyType, entries.get(index), (DynamicObject) ((List<?>) o).get(index))) {
                isChange = false;
            }

            if (isChange) {
                for (ArchiveControlValidateResult parentResult : entryParentResList) {
                    // Validate type 0 formats the parent's start date into the storage tip; any
                    // other type formats its deadline into the deadline tip. Both carry the seq
                    // and the operation name.
                    if (parentResult.getValidateType() == 0) {
                        failMsgs.add(String.format(OTKdStringHelper.archOriginStorageTip(), parentResult.getItem().getSeq(),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(parentResult.getStartDate()),
                                operate.getOperateName() != null ? operate.getOperateName().getLocaleValue() : ""));
                    } else {
                        failMsgs.add(String.format(OTKdStringHelper.archOriginCodTip(), parentResult.getItem().getSeq(),
                                WTCInteDateUtil.formatByUserTzAndFmt(parentResult.getDeadline()),
                                operate.getOperateName() != null ? operate.getOperateName().getLocaleValue() : ""));
                    }
                }
            }
        }
        List<ArchiveControlValidateResult> entryCurrResList = currResultListSeqMap.get(entrySeq);
        // Current failures are reported only for seqs the parent did not fail, so one row never
        // gets both sets of messages.
        if (WTCCollections.isNotEmpty(entryCurrResList) && !parentResultListSeqMap.containsKey(entrySeq)) {
            for (ArchiveControlValidateResult currResult : entryCurrResList) {
                failMsgs.add(genTip(currResult));
            }
        }
        // Only the first message is returned, even when several results failed.
        if (!failMsgs.isEmpty()) {
            return BillCheckResult.fail(checkIndex, failMsgs.get(0), OTCheckTypeEnum.ARCHIVE_CONTROL.getCheckType());
        }
        return BillCheckResult.success();
    }

    /**
     * 加班单跟考勤档案生效日期比较
     * 如果归属日期不在考勤档案生效日期内则检查未通过
     *
     * @return 检查结果
     */
    public BillCheckResult verifyInAttFileEffectTime(DynamicObject checkingBillDy, Integer checkIndex) {
        // Passes no fixed date, so the row's duty date is looked up.
        return verifyInAttFileEffectTime(checkingBillDy, checkIndex, null);
    }


    public BillCheckResult verifyInAttFileEffectTime(DynamicObject checkingBillDy, Integer checkIndex, Date checkDate) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);

        Date dutyDate = checkDate;
        // With no date given, the duty date is looked up. No date, or a failed lookup, skips this
        // check and passes.
        if (checkDate == null) {
            // 获取当前分录的归属日期
            BillCheckResult dutyDateResp = getDutyDate(checkingBillDy, checkIndex);
            // 未拿到日期，直接跳过该验证
            if (dutyDateResp == null || !dutyDateResp.isVerifyResult() || dutyDateResp.getData() == null) {
                return BillCheckResult.success();
            }
            dutyDate = (Date) dutyDateResp.getData();
        }
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(checkingBillDy, "attfile");
        // Only the first version returned for the att file is compared. An empty list passes.
        List<DynamicObject> attFileAllVersion = otApplyBillOperator.getAttFileAllVersion(attFileBoId);
        // 业务上如果能查询到日期，则一定能查询到考勤档案版本，但是理论上不应该抛异常
        Optional<DynamicObject> eleFromList = WTCCollectionIndexUtil.getEleFromList(attFileAllVersion, 0);
        if (!eleFromList.isPresent()) {
            return BillCheckResult.success();
        }

        DynamicObject attFileDy = eleFromList.get();
        // The version must carry startdate and enddate. Without them a KDBizException is thrown
        // instead of a pass or a failure.
        if (attFileDy.containsProperty("startdate") && attFileDy.containsProperty("enddate")) {
            Date startDate = attFileDy.getDate("startdate");
            Date endDate = attFileDy.getDate("enddate");
            // The duty date must lie between the version's start and end dates for the row to
            // pass. Failure texts are single-style, or row-numbered with the formatted date.
            Boolean ok = WTCDateUtils.betweenTimeEquals(dutyDate, startDate, endDate);
            if (!ok) {
                // 单维度拼接一条信息；多维度只需要拼接索引与错误信息
                String tipTemplate = "";
                String timeStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(dutyDate);
                if (isSingleStyle(checkingBillDy)) {
                    tipTemplate = MessageFormat.format(ApplyBillCheckMsgEnum.OUT_OF_ATTFILE_SINGLE.getMsg(), timeStr);
                } else {
                    tipTemplate = MessageFormat.format(
                            ApplyBillCheckMsgEnum.OUT_OF_ATTFILE.getMsg(), checkingShowIndex, timeStr);
                }
                return BillCheckResult.fail(checkIndex, tipTemplate, OTCheckTypeEnum.OUT_OF_ATT_FILE.getCheckType());
            }
            return BillCheckResult.success();
        }
        LOG.warn("OTApplyBillAssemblyResultService_verifyInAttFileEffectTime attFileDy need startTime and endTime ");
        throw new KDBizException(ResManager.loadKDString("档案对象缺失开始与结束时间属性。", "OTApplyBillAssemblyResultService_4", "wtc-wtom-business", new Object[0]));
    }


    /**
     * 检查弹性加班限制
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 检查结果
     */
    public BillCheckResult verifyFlxOtResult(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // A null row is passed on as -1. The message is the single-style text or the row-numbered
        // one. Any date in the operator's map whose flexible-overtime result is false fails the
        // row; an empty map passes.
        long billId = checkingBillDy.getLong("id");

        checkIndex = checkIndex == null ? -1 : checkIndex;

        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.FLXOT_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.FLXOT.getMsg(), checkingShowIndex);
        // 判断组检查结果
        Map<Date, Boolean> flxOtResult = otApplyBillOperator.getFlxOtResult(billId, checkIndex);
        for (Map.Entry<Date, Boolean> entry : flxOtResult.entrySet()) {
            if (!entry.getValue()) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.FLXS.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查弹性加班限制（计天）
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 检查结果
     */
    public BillCheckResult verifyFlxOtResultSc(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.FLXOT_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.FLXOT.getMsg(), checkingShowIndex);
        // The day-based variant checks the row's otdstarttime and otdendtime against the schedule,
        // shift and base setting of the duty date.
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = otApplyBillOperator.getDutyShiftsRange(billId, checkIndex);
        BillCheckResult dutyDate = getDutyDate(checkingBillDy, checkIndex);
        // No duty date means nothing to check, which passes.
        if (dutyDate.getData() != null) {
            Date duty = (Date) dutyDate.getData();
            // 归属日期对应的排班与班次
            DutyShift dutyShift = null;
            Shift shift = null;

            // 归属日期的基础设置
            Map<Date, DynamicObject> baseDyMap = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
            DynamicObject baseDy = baseDyMap.get(duty);
            // Roster dates are matched to the duty date by their yyyy-MM-dd text, so time-of-day
            // differences are ignored. When several match, the last one in the list wins.
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
                DutyShift dutyShiftInList = dutyShiftShiftTuple.item1;
                Date rosterDate = dutyShiftInList.getRosterDate();
                // 日期对齐
                String dutyStr = HRDateTimeUtils.format(((Date) dutyDate.getData()), "yyyy-MM-dd");
                String dutyShiftStr = HRDateTimeUtils.format(rosterDate, "yyyy-MM-dd");
                if (HRStringUtils.equalsIgnoreCase(dutyStr, dutyShiftStr)) {
                    dutyShift = dutyShiftInList;
                    shift = dutyShiftShiftTuple.item2;
                }
            }

            // A missing base setting, schedule or shift leaves nothing to compare against, and the
            // row passes.
            if (baseDy == null || dutyShift == null || shift == null) {
                return BillCheckResult.success();
            }

            // 开始与结束时间
            Date startTime = checkingEntryDy.getDate("otdstarttime");
            Date endTime = checkingEntryDy.getDate("otdendtime");
            // 弹性检查
            boolean flxResult = OtUnifyBillCommonHelper.checkFlx(startTime, endTime, baseDy, dutyShift, shift);

            if (!flxResult) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.FLXS.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查加班是否在班次内
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 加班是否在班次内 判断逻辑及返回数据类型：true：加班在班次内 false：加班不在班次内
     */
    public BillCheckResult verifyInShift(DynamicObject checkingBillDy, Integer checkIndex) {
        // The system parameter kd.wtc.wtom.check.inshif, default true, turns this check off when
        // false. It is read before any checking state is set.
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        Boolean inShiftCheck = wtcParamWithProjectCompat.getBoolean("kd.wtc.wtom.check.inshif", true);
        if(Boolean.FALSE.equals(inShiftCheck)){
            return BillCheckResult.success();
        }

        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);

        long billId = checkingBillDy.getLong("id");

        checkIndex = checkIndex == null ? -1 : checkIndex;

        String msg = isSingleStyle(checkingBillDy) ?
                MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFT_SINGLE.getMsg(), checkingTimeInfo) :
                MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFT.getMsg(), checkingShowIndex,checkingTimeInfo);
        // The operator alone decides pass or fail. The segment detail built below only makes the
        // failure message more precise.
        boolean result = otApplyBillOperator.getInShiftOtResult(billId, checkIndex);
        if (!result) {
            // 取值
            List<Tuple<DutyShift, Shift>> dutyShiftsRange = otApplyBillOperator.getDutyShiftsRange(billId, checkIndex);
            // 班次有效时段的相关
            Map<String, String> entryInfoByType = getEntryInfoByType(checkingBillDy.getString("otapplytype"));
            Date startTime = checkingEntryDy.getDate(entryInfoByType.get(START_TIME_NAME));
            Date endTime = checkingEntryDy.getDate(entryInfoByType.get(END_TIME_NAME));
            // The parts of the row's start–end span that cross the shifts in the duty range are
            // computed from the schedule/shift pairs, after converting them to Tuple2.
            List<Tuples.Tuple2<Date, Date>> crossLineByShiftInfo = OtHandleShiftHelper.getCrossLineByShiftInfo(new Tuples.Tuple2<>(startTime, endTime)
                    , transTuple2(dutyShiftsRange));
            if (CollectionUtils.isNotEmpty(crossLineByShiftInfo)) {
                // 按天合并加班时段
                TreeMap<String, List<String>> dateAndBucket = new TreeMap<>((o1, o2) -> {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    try {
                        return HRDateTimeUtils.parseDate(o1, "yyyy-MM-dd").compareTo(HRDateTimeUtils.parseDate(o2, "yyyy-MM-dd"));
                    } catch (Exception e) {
                        LOG.warn("error parse date,o1 = {},o2 = {}", o1, o2);
                    }
                    return 0;
                });

                // Continuous segments are merged and split, then grouped by start day as
                // HH:mm-HH:mm. For example, two segments on one day give "day
                // 08:00-09:00、12:00-13:00".
                List<Tuples.Tuple2<Date, Date>> mergeAndSplitTimeList = OTApplyUtil.mergeAndSplitContinuousTime(crossLineByShiftInfo);
                for (Tuples.Tuple2<Date, Date> mergeAndSplitTime : mergeAndSplitTimeList) {
                    String repeatStartZero = HRDateTimeUtils.format(mergeAndSplitTime.item1, "yyyy-MM-dd");
                    List<String> detailInfo = dateAndBucket.computeIfAbsent(repeatStartZero, key -> Lists.newArrayListWithExpectedSize(10));
                    detailInfo.add(HRDateTimeUtils.format(mergeAndSplitTime.item1, "HH:mm")
                            + "-" + HRDateTimeUtils.format(mergeAndSplitTime.item2, "HH:mm"));
                }
                StringBuilder stringBuilder = new StringBuilder();
                // Each day is prefixed with the common separator, so the leading separator
                // character is cut off after joining.
                for (Map.Entry<String, List<String>> repeatInfo : dateAndBucket.entrySet()) {
                    stringBuilder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol())
                            .append(repeatInfo.getKey()).append(' ')
                            .append(String.join("、", repeatInfo.getValue()));
                }
                String mergeInfo = stringBuilder.toString();
                if (mergeInfo.startsWith(WTCSymbolMultiLanguageUtil.getCommonSymbol())) {
                    mergeInfo = mergeInfo.substring(1);
                }
                msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFTBUCKET_SINGLE.getMsg(), mergeInfo)
                        : MessageFormat.format(ApplyBillCheckMsgEnum.INSHIFTBUCKET.getMsg(), checkingShowIndex, mergeInfo);
            }

            // The row fails either way. The generic message is used when no crossing segments were
            // found.
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.INSHIF.getCheckType());
        }
        return BillCheckResult.success();
    }

    /**
     * 检查员工岗位工作经历
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 检查结果
     */
    public BillCheckResult verifyWorkExperience(DynamicObject checkingBillDy, Integer checkIndex) {
        // Delegates to OTBillWorkExperienceCheckService with the shared operator and wraps its
        // validation result.
        OTBillWorkExperienceCheckService otBillWorkExperienceCheckService = new OTBillWorkExperienceCheckService(otApplyBillOperator, checkingBillDy, checkIndex);
        BillCheckResult billCheckResult = new BillCheckResult();
        billCheckResult.setBillValidationResult(otBillWorkExperienceCheckService.doValidate());
        return billCheckResult;
    }

    /**
     * 检查员工是否不在岗位工作经历内提示
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 检查结果，不在工作经历内时带提醒信息
     */
    public BillCheckResult verifyNotInWorkExperience(DynamicObject checkingBillDy, Integer checkIndex) {
        // 是否是提醒模式
        boolean checkWarn = otApplyBillOperator != null
                && otApplyBillOperator.getInfoContext() != null
                && otApplyBillOperator.getInfoContext().getApplyAttr() != null
                && otApplyBillOperator.getInfoContext().getApplyAttr().isCheckWarning();
        // Runs only in warning mode. The result always passes and at most carries a warning entry,
        // so it never blocks the bill.
        if (!checkWarn) {
            return BillCheckResult.success();
        }
        BillCheckResult success = BillCheckResult.success();

        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(checkingBillDy, "attfile");

        // 归属日期
        BillCheckResult dutyDate = getDutyDate(checkingBillDy, checkIndex);
        // Without a duty date no warning is produced.
        if (dutyDate == null || dutyDate.getData() == null) {
            return success;
        }

        // 岗位工作经验
        List<BillAttFileAndJobDetail> idAndJobDetailDyMap = otApplyBillOperator.getJobDetailByAttFileBoId(attFileBoId);

        // 当前考勤档案版本没有岗位工作经验时不提示
        if (!hasJobDetail(checkingBillDy, idAndJobDetailDyMap, (Date) dutyDate.getData(), checkIndex)) {
            return success;
        }

        BillAttFileService attFileService = BillAttFileService.getInstance();
        // Job details become date ranges, and the duty date must fall inside one of them to avoid
        // the warning.
        List<Tuples.Tuple2<LocalDate, LocalDate>> jobDetailTimeLine = attFileService.convertJobDetailToTimeLine(idAndJobDetailDyMap);
        // 开始日期~结束日期能将当前日期包含
        boolean inExpInfo = attFileService.inJobDetailInfo(jobDetailTimeLine, Sets.newHashSet((Date) dutyDate.getData()));
        if (!inExpInfo) {
            String tip = MessageFormat.format(ApplyBillCheckMsgEnum.WORK_NOT_IN_EXPERIENCE.getMsg(), checkingShowIndex);
            OtBillValidateErrorInfo otBillValidateErrorInfo = new OtBillValidateErrorInfo();
            otBillValidateErrorInfo.setFailCode(OTCheckTypeEnum.WORK_NOT_IN_EXPERIENCE.getCheckType());
            otBillValidateErrorInfo.setFailReasonList(Lists.newArrayList(tip));
            // The warning is keyed by the zero-based row index, the same key failures use.
            TreeMap<Integer, List<OtBillValidateErrorInfo>> warnEnumAndReasonMap = new TreeMap<>();
            warnEnumAndReasonMap.put(checkIndex, Lists.newArrayList(otBillValidateErrorInfo));
            success.setWarnEnumAndReasonMap(warnEnumAndReasonMap);
        }
        return success;
    }

    /**
     * True only when the version found for dutyDate in the operator's per-date map has an id among
     * the job details' version ids. A missing version maps to id 0. Null version ids from the
     * details are ignored.
     */
    private boolean hasJobDetail(DynamicObject checkingBillDy, List<BillAttFileAndJobDetail> idAndJobDetailDyMap, Date dutyDate, int checkIndex) {
        if (WTCCollections.isEmpty(idAndJobDetailDyMap)) {
            return false;
        }
        List<Long> attfileList = idAndJobDetailDyMap.stream().map(BillAttFileAndJobDetail::getAttFileVId).filter(Objects::nonNull).collect(Collectors.toList());
        Map<Date, DynamicObject> attFileVersionMap = otApplyBillOperator.getAttFileVersion(checkingBillDy.getLong("id"), checkIndex);
        DynamicObject attFileVersion = attFileVersionMap.get(dutyDate);
        long attfVid = attFileVersion == null ? 0 : attFileVersion.getLong("id");
        if (attfileList.contains(attfVid)) {
            return true;
        }
        return false;
    }


    /**
     * 判断申请时间跨度
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：没有配置申请跨度或者配置为0，或者申请时长是申请跨度的整数倍
     * false：申请时长不是申请跨度的整数倍
     */
    public BillCheckResult verifyApplySpan(DynamicObject checkingBillDy, Integer checkIndex) {

        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Early exits, all passing, in order: no base setting, span switch off, empty span, or a
        // span of 0 minutes. Only the first base setting in map iteration order is used.
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        // 查询基础设置以获取单位申请时长配置
        Map<Date, DynamicObject> baseSetDys = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        if (WTCCollections.isEmpty(baseSetDys)) {
            return BillCheckResult.success();
        }
        // 获取基础设置,只取第一个
        DynamicObject baseSet = baseSetDys.values().iterator().next();
        if (baseSet == null) {
            return BillCheckResult.success();
        }
        boolean isApplySpan = baseSet.getBoolean("isapplyspan");
        if (!isApplySpan) {
            return BillCheckResult.success();
        }
        String appSpanStr = baseSet.getString("applyspan");
        if (HRStringUtils.isEmpty(appSpanStr)) {
            return BillCheckResult.success();
        }

        // The display text is the label of the combo item whose value equals the raw stored value,
        // looked up before trimming.
        String spanInfo = spanInfo(appSpanStr);

        appSpanStr = appSpanStr.trim();
        Integer timeMin = null;
        try {
            // The span must parse as whole minutes; any other text throws a KDBizException.
            timeMin = Integer.valueOf(appSpanStr);
        } catch (Exception exception) {
            throw new KDBizException(ResManager.loadKDString("加班基础配置单位时长的值不正确，请设置为分钟为单位的整数值。", "OTApplyBillAssemblyResultService_2", "wtc-wtom-business", new Object[]{}));
        }
        if (timeMin == 0) {
            return BillCheckResult.success();
        }
        // Minutes become seconds, so a span of 30 gives 1800.
        int appSpanSec = getBaseSetApplySpanSec(timeMin);

        String applyType = checkingBillDy.getString("otapplytype");
        DynamicObject entryDy = checkingEntryDy;
        // 申请时长（秒）
        int otTime = -1;
        // The duration in seconds comes from intottime for SD or otdtime for SC and is clamped at
        // 0. Other apply types keep -1 and pass.
        if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
            otTime = entryDy.getInt("intottime");
            otTime = Math.max(otTime, 0);
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
            otTime = entryDy.getInt("otdtime");
            otTime = Math.max(otTime, 0);
        }
        if (otTime < 0) {
            return BillCheckResult.success();
        }

        // For example, with a span of 1800: 5400 seconds leaves remainder 0 and passes, while 6000
        // leaves 600 and fails. A duration of 0 always passes.
        if (!verifyApplySpanMultiple(otTime, appSpanSec)) {
            String tip = MessageFormat.format(ApplyBillCheckMsgEnum.APPLY_SPAN.getMsg(), checkingShowIndex, spanInfo);
            String tipSingle = MessageFormat.format(ApplyBillCheckMsgEnum.APPLY_SPAN_SINGLE.getMsg(), spanInfo);
            String msg = isSingleStyle(checkingBillDy) ? tipSingle : tip;
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.APPLY_SPAN.getCheckType());
        }
        return BillCheckResult.success();
    }

    /**
     * Returns the localized label of the wtp_otbaseset applyspan combo item whose value equals
     * spanValStr, or an empty string when no item matches.
     */
    private String spanInfo(String spanValStr) {
        BasedataEntityType basedataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType("wtp_otbaseset");
        ComboProp comboProp = (ComboProp) basedataEntityType.getProperty("applyspan");
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        if (WTCCollections.isEmpty(comboItems)) {
            return "";
        }
        for (ValueMapItem comboItem : comboItems) {
            String value = comboItem.getValue();
            if (HRStringUtils.equals(value, spanValStr)) {
                return comboItem.getName().getLocaleValue();
            }
        }
        return "";
    }

    /**
     * BigDecimal product converted with intValue, so 45 minutes gives 2700 seconds.
     */
    private int getBaseSetApplySpanSec(int appSpanMin) {
        BigDecimal applySpanBg = BigDecimal.valueOf(appSpanMin);
        return applySpanBg.multiply(BigDecimal.valueOf(SEC_IN_MIN)).intValue();
    }

    /**
     * 判断申请时长是否是申请跨度的整数倍
     *
     * @param billTime    加班单申请时长
     * @param baseSetTime 基础设置申请时长
     * @return 判断结果
     */
    private boolean verifyApplySpanMultiple(int billTime, int baseSetTime) {
        // divideAndRemainder returns quotient and remainder, and only a zero remainder passes. So
        // billTime 3600 with baseSetTime 900 passes. A baseSetTime of 0 would throw
        // ArithmeticException; verifyApplySpan returns before calling this for a span of 0.
        BigDecimal[] hourAndMin = new BigDecimal(billTime).divideAndRemainder(new BigDecimal(baseSetTime));
        return hourAndMin[1].compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Copies each pair into Tuples.Tuple2, the pair type OtHandleShiftHelper takes.
     */
    private List<Tuples.Tuple2<DutyShift, Shift>> transTuple2(List<Tuple<DutyShift, Shift>> dutyShiftsRange) {
        List<Tuples.Tuple2<DutyShift, Shift>> result = Lists.newArrayListWithExpectedSize(dutyShiftsRange.size());
        dutyShiftsRange.forEach(dr -> {
            result.add(new Tuples.Tuple2<>(dr.item1, dr.item2));
        });
        return result;
    }

    /**
     * 检查申请时长是否大于0
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：申请时长大于0 false：申请时长不大于0
     */
    public BillCheckResult verifyLargerZero(DynamicObject checkingBillDy, Integer checkIndex) {
        // Delegates to OtBillDurationZeroCheckService and wraps its validation result.
        OtBillDurationZeroCheckService otBillDurationZeroCheckService = new OtBillDurationZeroCheckService(otApplyBillOperator, checkingBillDy, checkIndex);
        BillValidationResult checkRes = otBillDurationZeroCheckService.doValidate();
        BillCheckResult billCheckResult = new BillCheckResult();
        billCheckResult.setBillValidationResult(checkRes);
        return billCheckResult;
    }

    /**
     * 获取规则计算
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 命中的计算规则
     */
    public DynamicObject getCalDy(DynamicObject checkingBillDy, Integer checkIndex, List<RuleConditionRetrieval> retrievals) {
        // Rule retrievals are grouped by the bill-entry key that getBillEntrySeqKey builds, so
        // this row's retrievals can be read with that key.
        Map<String, List<RuleConditionRetrieval>> retrievalResultMap = RuleConditionCommonService.groupByRetrievalResult(retrievals);
        Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
        String entryName = entryInfo.get(ENTRY_NAME);
        String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(checkingBillDy, entryName, checkIndex);
        DynamicObject matchRuleCalDy = null;
        long billId = checkingBillDy.getLong("id");
        Map<Date, DynamicObject> ruleCalDys = otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        // The last entry in map iteration order is taken as the row's rule.
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            // 取最后一个
            matchRuleCalDy = entry.getValue();
        }
        DynamicObject successCalDy = null;
        if (matchRuleCalDy != null) {
            List<RuleConditionRetrieval> retrievalList = retrievalResultMap.get(billEntrySeqKey);
            if (LOG.isDebugEnabled()) {
                LOG.debug("OTApplyBillAssemblyResultService.getCalDy ruleDyPKId={}", matchRuleCalDy.getPkValue());
            }
            // With no retrievals for this key, the rule is accepted as it is. With retrievals, it
            // is returned only when one of them matched; otherwise the result is null.
            if (WTCCollections.isNotEmpty(retrievalList)) {
                for (RuleConditionRetrieval retrieval : retrievalList) {
                    // 是否匹配规则条件
                    boolean match = retrieval.isMatchResult();
                    if (match) {
                        successCalDy = matchRuleCalDy;
                        break;
                    }
                }
            } else {
                successCalDy = matchRuleCalDy;
            }
        }
        return successCalDy;
    }

    /**
     * Fills a TimeInterval from schedule and shift. Each null input leaves its fields null.
     * Overtime start and end pass through LocalDateTime and back via WTCDateUtils.
     */
    public static TimeInterval getTimeInterval(DutyShift dutyShift, Shift shift, Date otStartTime, Date otEndTime) {
        TimeInterval interval = new TimeInterval();
        String dateAttribute = null;
        Long dateType = null;
        LocalDate localRosterDate = null;
        Long dutyShiftId = null;
        Date rosterDate = null;
        if (dutyShift != null) {
            dateAttribute = dutyShift.getDateAttribute() == null ? null : dutyShift.getDateAttribute().getCode();
            dateType = dutyShift.getDateTypeModel() == null ? null : dutyShift.getDateTypeModel().getId();
            rosterDate = dutyShift.getRosterDate();
            if (rosterDate != null) {
                localRosterDate = WTCDateUtils.toLocalDate(rosterDate);
            }
            dutyShiftId = dutyShift.getId();
        }
        interval.setDateAttribute(dateAttribute);
        interval.setDateType(dateType);
        interval.setRosterDate(WTCDateUtils.toDate(localRosterDate));
        LocalDateTime localStartDate = otStartTime == null ? null : WTCDateUtils.toLocalDateTime(otStartTime);
        interval.setOtStartDate(WTCDateUtils.toDate(localStartDate));
        LocalDateTime localEndDate = otEndTime == null ? null : WTCDateUtils.toLocalDateTime(otEndTime);
        interval.setOtEndDate(WTCDateUtils.toDate(localEndDate));
        interval.setRosterId(dutyShiftId);
        interval.setShiftSpec(shift);
        List<ShiftDetail> shiftDetailList = Collections.emptyList();
        if (shift != null) {
            shiftDetailList = shift.getShiftDetailList();
        }
        if (!CollectionUtils.isEmpty(shiftDetailList)) {
            ShiftDetail firstShiftDetail = shiftDetailList.get(0);
            ShiftDetail lastShiftDetail = shiftDetailList.get(shiftDetailList.size() - 1);
            // 设置排班日期，用于计算班次的绝对开始结束时间
            firstShiftDetail.setCheckDate(rosterDate);
            interval.setStartDate(firstShiftDetail.getAbsoluteShiftStartDate());
            interval.setEndDate(lastShiftDetail.getAbsoluteShiftEndDate());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.getTimeInterval dateAttribute={},dateType={},localRosterDate={},rosterId={},rosterDate={},OtStartDate={},OtEndDate={},StartDate={},EndDate={}",
                    interval.getDateAttribute(),
                    interval.getDateType(),
                    interval.getRosterDate(),
                    interval.getRosterId(),
                    interval.getRosterDate(),
                    interval.getOtStartDate(),
                    interval.getOtEndDate(),
                    interval.getStartDate(),
                    interval.getEndDate());
        }
        return interval;
    }

    /**
     * 检查加班每天班次
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：每天都有班次或者循环班次 false：存在非循环班次并且无排班信息
     */
    public BillCheckResult verifyEachDateShift(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);

        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;

        // The operator lists the dates that have no shift. The list is copied so the filtering
        // below leaves the operator's own list unchanged.
        List<Date> eachDateWithShift = otApplyBillOperator.getEachDateWithNoShift(billId, checkIndex);

        List<Date> eachDateWithShiftNew = Lists.newArrayList(eachDateWithShift);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.verifyEachDateShift noShiftDate = {}",
                    JSON.toJSONString(eachDateWithShiftNew));
        }
        List<String> noShiftDate = Lists.newArrayListWithExpectedSize(eachDateWithShiftNew.size());

        boolean singleStyle = isSingleStyle(checkingBillDy);

        // 只保留检查时间范围内的日期
        for (Iterator<Date> iterator = eachDateWithShiftNew.iterator(); iterator.hasNext(); ) {
            Date next = iterator.next();
            // A date is dropped when it falls before the start day or after the end day of the
            // checked range, both taken at day start. So a range from day D 22:00 to day D+1 02:00
            // keeps D and D+1.
            if (next.before(WTCDateUtils.getDayStartTime(checkQueryStartTime)) ||
                    next.after(WTCDateUtils.getDayStartTime(checkQueryEndTime))) {
                iterator.remove();
            }
        }
        // Then only dates inside the att file's first version range are kept, so days outside the
        // file's validity are not reported.
        eachDateWithShiftNew = filterOutBoDate(eachDateWithShiftNew, checkingBillDy);

        String noShiftDateStr = "";
        if (!eachDateWithShiftNew.isEmpty()) {
            for (Date date : eachDateWithShiftNew) {
                noShiftDate.add(WTCInteDateUtil.formatDateBySysTzAndUserFmt(date));
            }
            // The remaining dates are formatted and joined with the common separator into one
            // message.
            noShiftDateStr = String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), noShiftDate);
            String noShiftInfo = singleStyle ?
                    MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH_SINGLE.getMsg(), noShiftDateStr) :
                    MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH.getMsg(), checkingShowIndex, noShiftDateStr);
            return BillCheckResult.fail(checkIndex, noShiftInfo,
                    OTCheckTypeEnum.EACHDATESHIFT.getCheckType());
        }
        return BillCheckResult.success();
    }

    /**
     * Keeps the dates within the first att file version's start and end. An empty list, no
     * version, or a missing start or end returns the list unchanged. Null dates are dropped.
     */
    private List<Date> filterOutBoDate(List<Date> eachDateWithShiftNew, DynamicObject checkingBillDy) {
        if (WTCCollections.isEmpty(eachDateWithShiftNew)) {
            return eachDateWithShiftNew;
        }
        List<DynamicObject> attFileAllVersion = otApplyBillOperator.getAttFileAllVersion(WTCDynamicObjectUtils
                .getBaseDataId(checkingBillDy, "attfile"));
        Optional<DynamicObject> attFileVersionDy = WTCCollectionIndexUtil.getEleFromList(attFileAllVersion, 0);
        if (!attFileVersionDy.isPresent()) {
            return eachDateWithShiftNew;
        }
        DynamicObject attFileVersion = attFileVersionDy.get();
        Date startDate = attFileVersion.getDate("startdate");
        Date endDate = attFileVersion.getDate("enddate");
        if (startDate == null || endDate == null) {
            return eachDateWithShiftNew;
        }
        List<Date> result = new ArrayList<>(10);
        for (Date date : eachDateWithShiftNew) {
            if (date == null) {
                continue;
            }
            if (WTCDateUtils.betweenTimeEquals(date, startDate, endDate) ) {
                result.add(date);
            }
        }
        return result;
    }

    /**
     * 检查考勤档案基础日期范围是否存在符合条件的基础设置
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @param retrievals     规则条件检查结果
     * @return true：存在命中的规则条件 false：不存在命中的规则条件
     */
    public BillCheckResult verifyBaseDateRange(DynamicObject checkingBillDy, Integer checkIndex,
                                               List<RuleConditionRetrieval> retrievals) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Passes only when some retrieval for this bill and row matched. No retrievals at all, or
        // none for this key, fail the row.
        Map<String, List<RuleConditionRetrieval>> resultMap = RuleConditionCommonService.groupByRetrievalResult(retrievals);

        boolean verifyResult = false;
        if (WTCCollections.isNotEmpty(resultMap)) {
            Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
            String entryName = entryInfo.get(ENTRY_NAME);
            String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(checkingBillDy, entryName, checkIndex);
            List<RuleConditionRetrieval> ruleConditionRetrievals = resultMap.get(billEntrySeqKey);
            if (WTCCollections.isNotEmpty(ruleConditionRetrievals)) {
                for (RuleConditionRetrieval retrieval : ruleConditionRetrievals) {
                    if (retrieval.isMatchResult()) {
                        verifyResult = true;
                        break;
                    }
                }
            }
        }
        if (!verifyResult) {
            String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NOBASERANGE_SINGLE.getMsg() :
                    MessageFormat.format(ApplyBillCheckMsgEnum.NOBASERANGE.getMsg(), checkingShowIndex);
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.BASERANGE.getCheckType());
        }
        return BillCheckResult.success();
    }

    /**
     * 初始化规则判断时间数据
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     */
    public void collectMatchData(DynamicObject checkingBillDy, Integer checkIndex, int type, List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);

        // Builds one date-range condition request for the row and appends it to dateRangeDtos.
        // Nothing is appended when the chosen setting has no daterangecondition.
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;

        Map<Date, Shift> shiftMap = otApplyBillOperator.getShift(billId, checkIndex);
        Map<Date, DutyShift> dutyShiftMap = otApplyBillOperator.getDutyShift(billId, checkIndex);
        Map<Date, DynamicObject> baseDys = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        Map<Date, DynamicObject> ruleCalDys = otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        DynamicObject matchRuleCalDy = null;
        DynamicObject baseDy = null;
        // Base setting, rule, shift and schedule are each the last value in their maps.
        for (Map.Entry<Date, DynamicObject> entry : baseDys.entrySet()) {
            // 取最后一个
            baseDy = entry.getValue();
        }
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            // 取最后一个
            matchRuleCalDy = entry.getValue();
        }
        // 1:基础设置 2:计算规则
        String condition = "";
        // Type 1 reads the base setting's condition and type 2 the rule's. Any other type, or a
        // missing setting, leaves the condition empty.
        if (1 == type && baseDy != null) {
            condition = baseDy.getString("daterangecondition");
        } else if (2 == type && matchRuleCalDy != null) {
            condition = matchRuleCalDy.getString("daterangecondition");
        }

        if (HRStringUtils.isNotEmpty(condition)) {
            // 班次信息
            Shift shift = null;
            DutyShift dutyShift = null;
            for (Map.Entry<Date, Shift> entry : shiftMap.entrySet()) {
                shift = entry.getValue();
            }
            for (Map.Entry<Date, DutyShift> entry : dutyShiftMap.entrySet()) {
                dutyShift = entry.getValue();
            }

            // 开始与结束时间
            Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
            Date otStartTime = checkingEntryDy.getDate(entryInfo.get(START_TIME_NAME));
            Date otEndTime = checkingEntryDy.getDate(entryInfo.get(END_TIME_NAME));
            // 时间区间信息
            TimeInterval timeInterval = getTimeInterval(dutyShift, shift, otStartTime, otEndTime);

            // 归属日期
            Date dutyDate = checkingEntryDy.getDate(entryInfo.get(DUTY_DAY_NAME));
            // The duty date falls back to the start time. With neither, a KDBizException asks the
            // user to pick times first.
            if (dutyDate == null) {
                dutyDate = otStartTime;
            }
            if (dutyDate == null) {
                throw new KDBizException(ResManager.loadKDString("请先选择加班时段或时长，再选择补偿方式。", "OTApplyBillAssemblyResultService_3", "wtc-wtom-business", new Object[]{}));
            }
            // A copy of the date goes into the dto, and the same value is the key for the att file
            // version lookup below.
            Date formatDutyDate = new Date(dutyDate.getTime());

            RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();
            dateRangeDto.setCondition(condition);
            dateRangeDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));
            dateRangeDto.setTimeInterval(timeInterval);
            dateRangeDto.setDutyDate(formatDutyDate);
            dateRangeDto.setBillDy(checkingBillDy);
            String entryKey = entryInfo.get(ENTRY_NAME);
            dateRangeDto.setEntryKey(entryKey);
            dateRangeDto.setIndex(checkIndex);
            String billEntrySeqKey = RuleConditionCommonService.getBillEntrySeqKey(checkingBillDy, entryKey, checkIndex);
            dateRangeDto.setDimensionKey(billEntrySeqKey);
            dateRangeDto.setBillBusType(UnifyBillEnum.OT.name());
            // The version effective on the duty date is attached, or null when the map has no
            // entry for that exact date.
            Map<Date, DynamicObject> attFileVersion = otApplyBillOperator.getAttFileVersion(billId, checkIndex);
            if (WTCCollections.isNotEmpty(attFileVersion)) {
                DynamicObject attFileV = attFileVersion.get(formatDutyDate);
                dateRangeDto.setAttFileV(attFileV);
            }
            dateRangeDtos.add(dateRangeDto);
        }
    }

    /**
     * 获取归属日期
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 日期
     */
    public BillCheckResult getDutyDate(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Success carries the first duty date as data. An empty list fails. When the operator
        // names a reason, its description replaces the generic text, prefixed with the row number
        // in row-numbered style.
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NODUTYDATE_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.NODUTYDATE.getMsg(), checkingShowIndex);
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateResult = otApplyBillOperator.getDutyDate(billId, checkIndex);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.getDutyDate dutyDateResult = {}", JSON.toJSONString(dutyDateResult));
        }
        List<Date> dutyDates = dutyDateResult.item1;
        if (dutyDates.isEmpty()) {
            if (dutyDateResult.item2 != null) {
                msg = isSingleStyle(checkingBillDy) ? dutyDateResult.item2.getDescription() :
                        MessageFormat.format(ApplyBillCheckMsgEnum.NOPERIODORI.getMsg(), checkingShowIndex, dutyDateResult.item2.getDescription());
            }
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.EXISTDUTYDATE.getCheckType());
        }
        return BillCheckResult.success(dutyDates.get(0));
    }


    /**
     * 获取归属区间
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 排班与班次列表
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // A null list from the operator becomes an empty list.
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = otApplyBillOperator.getDutyShiftsRange(billId, checkIndex);
        return dutyShiftsRange == null ? Collections.emptyList() : dutyShiftsRange;
    }

    /**
     * 获取政策
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 政策
     */
    public BillCheckResult getPolicy(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Success carries the otsystem id of the first rule in map order that has one. No rules,
        // or none with that id, fail with the literal "no rule".
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, DynamicObject> ruleCalDy = otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        if (ruleCalDy == null || ruleCalDy.size() == 0) {
            return BillCheckResult.fail(checkIndex, "no rule", OTCheckTypeEnum.POLICY.getCheckType());
        }
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDy.entrySet()) {
            DynamicObject rule = entry.getValue();
            Long policy = WTCDynamicObjectUtils.getBaseDataId(rule, "otsystem");
            if (policy != null) {
                return BillCheckResult.success(policy);
            }
        }
        return BillCheckResult.fail(checkIndex, "no rule", OTCheckTypeEnum.POLICY.getCheckType());
    }


    /**
     * 检查是否有考勤档案权限
     *
     * @param checkingBillDy 当前操作单据
     * @return true:有权限，false：无权限
     */
    public BillCheckResult existAttFileAuth(DynamicObject checkingBillDy) {
        // Bill-level check, so a failure uses row -1.
        initCheckingInfo(checkingBillDy, null);
        Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(checkingBillDy, "attfile");
        Boolean auth = otApplyBillOperator.haveAttFileAuth(attFileBoId);
        if (auth) {
            return BillCheckResult.success();
        }
        return BillCheckResult.fail(-1, ApplyBillCheckMsgEnum.NOATTFILEAUTH.getMsg(), OTCheckTypeEnum.ATTFILE_BO_AUTH.getCheckType());
    }

    /**
     * 检查员工档案必须至少一个方案
     *
     * @param checkingBillDy 当前操作单据
     * @return true:至少有一个方案，false：没有方案
     */
    public BillCheckResult existOnePlan(DynamicObject checkingBillDy) {
        // The att file needs at least one plan. Row -1 marks a bill-level failure.
        initCheckingInfo(checkingBillDy, null);
        Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(checkingBillDy, "attfile");
        List<DynamicObject> planDys = otApplyBillOperator.getAllPlan(attFileBoId);
        if (!planDys.isEmpty()) {
            return BillCheckResult.success();
        }
        return BillCheckResult.fail(-1, ApplyBillCheckMsgEnum.NOONEPLAN.getMsg(), OTCheckTypeEnum.AT_LEAST_ONE_PLAN.getCheckType());
    }

    /**
     * 检查考勤档案类别范围是否在可选加班类型范围内
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 检查结果
     */
    public BillCheckResult verifyDutyAuth(DynamicObject checkingBillDy, Integer checkIndex) {
        // Delegates to OtBillAttFileCheckService and wraps its validation result.
        OtBillAttFileCheckService otBillAttFileCheckService = new OtBillAttFileCheckService(otApplyBillOperator, checkingBillDy, checkIndex);
        BillCheckResult billCheckResult = new BillCheckResult();
        billCheckResult.setBillValidationResult(otBillAttFileCheckService.doValidate());
        return billCheckResult;
    }


    /**
     * 获取考勤档案范围内的加班类型
     *
     * @param checkingBillDy 当前操作单据
     * @return 考勤档案范围内的加班类型
     */
    public Set<Long> getOtTypeInAttFile(DynamicObject checkingBillDy) {
        // Returns the ids of every overtime type the operator finds for the bill's att file, as a
        // set.
        initCheckingInfo(checkingBillDy, null);
        Long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(checkingBillDy, "attfile");
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.getOtTypeInAttFile attFileBoId = {}", attFileBoId);
        }
        List<DynamicObject> allType = otApplyBillOperator.getAllType(attFileBoId);
        Set<Long> typeId = Sets.newHashSetWithExpectedSize(allType.size());
        for (DynamicObject typeDy : allType) {
            typeId.add(typeDy.getLong("id"));
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.getOtTypeInAttFile typeId = {}", JSON.toJSONString(typeId));
        }
        return typeId;
    }

    /**
     * 检查加班归属日期
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：存在归属日期 false：不存在归属日期
     */
    public BillCheckResult existDutyDate(DynamicObject checkingBillDy, Integer checkIndex) {
        // Passes without data when a duty date exists; otherwise returns getDutyDate's failure
        // unchanged.
        initCheckingInfo(checkingBillDy, checkIndex);
        BillCheckResult dutyDate = getDutyDate(checkingBillDy, checkIndex);
        if (dutyDate.isVerifyResult()) {
            return BillCheckResult.success();
        }
        return dutyDate;
    }

    /**
     * 检查每个日期都有班次或者循环班次
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：每天都有班次或者循环班次 false：存在非循环班次并且无排班信息
     */
    public BillCheckResult verifyHaveShift(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        // The message carries the first duty date, or an empty text when there is none.
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        // 班次异常信息prompt
        String msg = isSingleStyle(checkingBillDy) ?
                MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH_SINGLE.getMsg(), dutyDateStr) :
                MessageFormat.format(ApplyBillCheckMsgEnum.NOSCH.getMsg(), checkingShowIndex, dutyDateStr);
        // For SD the duty-date lookup reports why it failed. NOSHIFT gives the no-schedule
        // message; any other reason gives the cross-shift message with the checked time range.
        if (HRStringUtils.equals(checkingOtApplyType, OtApplyTypeEnum.OT_SD.getNum())) {
            Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateResult = otApplyBillOperator.getDutyDate(billId, checkIndex);
            ApplyBillDutyDateErrorEnum errorEnum = dutyDateResult.item2;
            if (errorEnum != null) {
                if (HRStringUtils.equals(errorEnum.getKey(), ApplyBillDutyDateErrorEnum.NOSHIFT.getKey())) {
                    return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.SHIFT.getCheckType());
                } else {
                    String error = isSingleStyle(checkingBillDy) ?
                            MessageFormat.format(ApplyBillCheckMsgEnum.SHIFTERROR_SINGLE.getMsg(), checkingTimeInfo,
                                    ApplyBillDutyDateErrorEnum.CROSSSHIFT.getDescription()) :
                            MessageFormat.format(ApplyBillCheckMsgEnum.SHIFTERROR.getMsg(), checkingShowIndex, checkingTimeInfo,
                                    ApplyBillDutyDateErrorEnum.CROSSSHIFT.getDescription());
                    return BillCheckResult.fail(checkIndex, error, OTCheckTypeEnum.SHIFT.getCheckType());
                }
            }
        } else if (HRStringUtils.equals(checkingOtApplyType, OtApplyTypeEnum.OT_SC.getNum())) {
            // For SC, any date whose shift is null fails the row.
            Map<Date, Shift> shift = otApplyBillOperator.getShift(billId, checkIndex);
            for (Map.Entry<Date, Shift> entry : shift.entrySet()) {
                if (entry.getValue() == null) {
                    return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.SHIFT.getCheckType());
                }
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查加班不与停薪留职数据重叠
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：不重叠 false：重叠
     */
    public BillCheckResult verifySuspend(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        // Any date the operator marks false fails the row, with the first duty date in the
        // message.
        Map<Date, Boolean> suspendInfo = otApplyBillOperator.verifyNotInSuspend(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ?
                MessageFormat.format(ApplyBillCheckMsgEnum.SUSPEND_SINGLE.getMsg(), dutyDateStr) :
                MessageFormat.format(ApplyBillCheckMsgEnum.SUSPEND.getMsg(), checkingShowIndex, dutyDateStr);
        for (Map.Entry<Date, Boolean> entry : suspendInfo.entrySet()) {
            if (!entry.getValue()) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.SUSPEND.getCheckType());
            }
        }
        return BillCheckResult.success();
    }


    /**
     * 检查是否必须填写原因
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：不需要填写申请原因或者填写了申请原因 false：需要填写申请原因并且没有申请原因
     */
    public BillCheckResult verifyNeedReason(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // applytyperadio "2" skips the check.
        if (HRStringUtils.equals("2", checkingBillDy.getString("applytyperadio"))) {
            return BillCheckResult.success();
        }

        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        Map<Date, Boolean> reasonInfo = otApplyBillOperator.getNeedReason(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NOREASON_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.NOREASON.getMsg(), checkingShowIndex);
        String reasonFieldName = "";
        // The reason field differs by type: otresond for SD, otreson for SC. A filled reason
        // passes. Otherwise the row fails when any date requires a reason.
        if (OtApplyTypeEnum.OT_SD.getNum().equals(checkingOtApplyType)) {
            reasonFieldName = "otresond";
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(checkingOtApplyType)) {
            reasonFieldName = "otreson";
        }
        String reason = checkingEntryDy.getString(reasonFieldName);
        if (!HRStringUtils.isEmpty(reason)) {
            return BillCheckResult.success();
        }
        for (Map.Entry<Date, Boolean> entry : reasonInfo.entrySet()) {
            if (entry.getValue()) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.REASON.getCheckType());
            }
        }
        return BillCheckResult.success();
    }


    /**
     * 检查每个日期都有方案
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：每天都有方案 false：存在没有方案的日期
     */
    public BillCheckResult verifyHavePlan(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NOPLAN_SINGLE.getMsg(), dutyDateStr) :
                MessageFormat.format(ApplyBillCheckMsgEnum.NOPLAN.getMsg(), checkingShowIndex, dutyDateStr);
        // Any date mapped to a null plan fails the row.
        Map<Date, DynamicObject> planDys = otApplyBillOperator.getPlanDy(billId, checkIndex);
        for (Map.Entry<Date, DynamicObject> entry : planDys.entrySet()) {
            if (entry.getValue() == null) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.PLANS.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查每个日期都有规则
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：每天都有规则 false：存在没有规则的日期
     */
    public BillCheckResult verifyHaveRule(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NORULE_SINGLE.getMsg(), dutyDateStr) :
                MessageFormat.format(ApplyBillCheckMsgEnum.NORULE.getMsg(), checkingShowIndex, dutyDateStr);
        // Any date mapped to a null rule fails the row.
        Map<Date, DynamicObject> ruleCalDys = otApplyBillOperator.getRuleCalDy(billId, checkIndex);
        for (Map.Entry<Date, DynamicObject> entry : ruleCalDys.entrySet()) {
            if (entry.getValue() == null) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.RULE.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查每个日期都有基础设置
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：每天都有基础设置 false：存在没有基础设置的日期
     */
    public BillCheckResult verifyHaveBaseSet(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        String dutyDateStr = getDutyDateInfo(billId, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.NOBASESET_SINGLE.getMsg(), dutyDateStr) :
                MessageFormat.format(ApplyBillCheckMsgEnum.NOBASESET.getMsg(), checkingShowIndex, dutyDateStr);
        // Any date mapped to a null base setting fails the row.
        Map<Date, DynamicObject> baseSetDys = otApplyBillOperator.getBaseSetDy(billId, checkIndex);
        for (Map.Entry<Date, DynamicObject> entry : baseSetDys.entrySet()) {
            if (entry.getValue() == null) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.BASESET.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * Formats the first duty date with the user format, or returns an empty string when there is
     * none.
     */
    private String getDutyDateInfo(long billId, Integer checkIndex) {
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateTuple = otApplyBillOperator.getDutyDate(billId, checkIndex);
        String dutyDateStr = "";
        if (dutyDateTuple != null && CollectionUtils.isNotEmpty(dutyDateTuple.item1)) {
            dutyDateStr = otApplyBillOperator.getUserSimpleDateFormat().format(dutyDateTuple.item1.get(0));
        }
        return dutyDateStr;
    }

    /**
     * 检查加班没在冻结日期内
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：不在冻结日期内 false：在冻结日期内
     */
    public BillCheckResult verifyFrozen(DynamicObject checkingBillDy, Integer checkIndex, String resMsg) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        // The first frozen period with both ends set fails the row. A non-empty resMsg is used as
        // a MessageFormat pattern with {0} as start and {1} as end, replacing the built-in texts.
        Map<Date, Tuple<Date, Date>> billFrozenInfos = otApplyBillOperator.getBillFrozenInfo(billId, checkIndex);
        boolean singleStyle = isSingleStyle(checkingBillDy);
        for (Map.Entry<Date, Tuple<Date, Date>> entry : billFrozenInfos.entrySet()) {
            Tuple<Date, Date> frozenTime = entry.getValue();
            Date frozenStartTime = frozenTime.item1;
            Date frozenEndTime = frozenTime.item2;
            if (frozenStartTime != null && frozenEndTime != null) {
                String start = WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenStartTime);
                String end = WTCInteDateUtil.formatDateBySysTzAndUserFmt(frozenEndTime);
                String msg;
                if (HRStringUtils.isNotEmpty(resMsg)) {
                    msg = MessageFormat.format(resMsg, start, end);
                } else {
                    msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.FROZEN_SINGLE.getMsg(), start, end) :
                            MessageFormat.format(ApplyBillCheckMsgEnum.FROZEN.getMsg(), checkingShowIndex, start, end);
                }
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.FROZEN.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查最大提前申请限制
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：通过检查 false：未通过检查
     */
    public BillCheckResult verifyMaxAdvanceLimit(DynamicObject checkingBillDy, Integer checkIndex) {
        // Runs only the maximum advance limit of OtAdviceAndAfterCheckService.
        OtAdviceAndAfterCheckService otAdviceAndAfterCheckService = new OtAdviceAndAfterCheckService(otApplyBillOperator, checkingBillDy, checkIndex);
        BillCheckResult billCheckResult = new BillCheckResult();
        BillValidationResult checkResult = otAdviceAndAfterCheckService.verifyMaxAdvanceLimit();
        billCheckResult.setBillValidationResult(checkResult);
        return billCheckResult;
    }

    /**
     * 检查提前申请与事后补申请限制
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：通过检查 false：未通过检查
     */
    public BillCheckResult verifyAdvanceAndAfter(DynamicObject checkingBillDy, Integer checkIndex) {
        // Runs the full advance-application and after-the-fact validation of the same service.
        OtAdviceAndAfterCheckService otAdviceAndAfterCheckService = new OtAdviceAndAfterCheckService(otApplyBillOperator, checkingBillDy, checkIndex);
        BillCheckResult billCheckResult = new BillCheckResult();
        BillValidationResult checkResult = otAdviceAndAfterCheckService.doValidate();
        billCheckResult.setBillValidationResult(checkResult);
        return billCheckResult;
    }

    /**
     * 检查开始时间是否大于结束时间
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：开始时间不大于结束时间 false：开始时间大于结束时间
     */
    public BillCheckResult checkEndTimeLarger(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Without a range there is nothing to compare. Equal start and end pass; only a start
        // after the end fails.
        if (checkQueryStartTime == null || checkQueryEndTime == null) {
            return BillCheckResult.success();
        }
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.LARGERTIME_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.LARGERTIME.getMsg(), checkingShowIndex);
        boolean checkResult = checkQueryStartTime.getTime() <= checkQueryEndTime.getTime();
        if (!checkResult) {
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.LARGERTIME.getCheckType());
        }
        return BillCheckResult.success();
    }

    /**
     * 检查重复
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：不重复 false：重复
     */
    public BillCheckResult checkRepeatInOneBill(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Overlap between rows of the same bill is decided by OTApplyUtil.
        if (!OTApplyUtil.checkOtBillInSideRespect(checkingBillDy, checkIndex)) {
            String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.REPEAT_SINGLE.getMsg() :
                    MessageFormat.format(ApplyBillCheckMsgEnum.REPEAT.getMsg(), checkingShowIndex);
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.REPEATINONEBILL.getCheckType());
        }
        return BillCheckResult.success();
    }

    public BillCheckResult checkRepeat(DynamicObject checkingBillDy, Integer checkIndex, boolean containAllOperatingDy) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // When containAllOperatingDy is false, only this bill is calculated. The cached map is
        // reused while the same scope is requested.
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        Map<Long, List<OtTimeRepeated>> repeatMap = getRepeat(onlyCheckDy);
        if (repeatMap == null || repeatMap.size() == 0) {
            return BillCheckResult.success();
        }
        // Repeats are keyed by bill pk and matched to the row by entry index. The message shows
        // entryIndex + 1.
        Long pkValue = (Long) checkingBillDy.getPkValue();
        List<OtTimeRepeated> repeatBillList = repeatMap.get(pkValue);
        if (CollectionUtils.isEmpty(repeatBillList)) {
            return BillCheckResult.success();
        }
        for (OtTimeRepeated repeated : repeatBillList) {
            Integer entryIndex = repeated.getEntryIndex();
            if (checkIndex != null && checkIndex.equals(entryIndex)) {
                String msg = isSingleStyle(checkingBillDy) ?
                        MessageFormat.format(ApplyBillCheckMsgEnum.REPEATOTHER_SINGLE.getMsg(), repeated.getOtRepeatedEnum().getDescription(),
                                repeated.getBillNo(), HRDateTimeUtils.format(repeated.getRepeatedStartTime(), "yyyy-MM-dd HH:mm"),
                                HRDateTimeUtils.format(repeated.getRepeatedEndTime(), "yyyy-MM-dd HH:mm")) :
                        MessageFormat.format(ApplyBillCheckMsgEnum.REPEATOTHER.getMsg(), entryIndex + 1, repeated.getOtRepeatedEnum().getDescription(),
                                repeated.getBillNo(), HRDateTimeUtils.format(repeated.getRepeatedStartTime(), "yyyy-MM-dd HH:mm"),
                                HRDateTimeUtils.format(repeated.getRepeatedEndTime(), "yyyy-MM-dd HH:mm"));
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.REPEAT.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 获取加班时段
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return 检查结果中存放加班时段
     */
    public BillCheckResult getOtBucket(DynamicObject checkingBillDy, Integer checkIndex, boolean containAllOperatingDy) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        // Buckets come from the cached calculation for the chosen scope, then the one for this row
        // is picked.
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        OtTimeBucketResult otTimeBucket = getOtTimeBucketResult(checkingBillDy, checkingEntryDy, checkIndex,
                getOTimeBucket(onlyCheckDy), containAllOperatingDy);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.getOtBucket  otTimeBucket={}", JSON.toJSONString(otTimeBucket));
        }
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.NOTIMEBUCKET_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.NOTIMEBUCKET.getMsg(), checkingShowIndex);
        if (otTimeBucket == null) {
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.SIMULATION_PERIOD.getCheckType());
        }
        // The success code and the no-plan-bucket code both pass and carry the bucket.
        // Not-enough-buckets gets the generic message, and any other code fails with the
        // calculator's own message.
        if (otTimeBucket.getResultCode().equals(OtTimeBucketResultEnum.SUCCESS_CODE.getNumber())
                || otTimeBucket.getResultCode().equals(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET.getNumber())) {
            return BillCheckResult.success(otTimeBucket.getOtTimeBucket());
        }
        if (otTimeBucket.getResultCode().equals(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET.getNumber())) {
            return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.SIMULATION_PERIOD.getCheckType());
        }
        return BillCheckResult.fail(checkIndex, otTimeBucket.getResultMsg(), OTCheckTypeEnum.SIMULATION_PERIOD.getCheckType());
    }

    // 匹配当前分录的加班时段结果
    private OtTimeBucketResult getOtTimeBucketResult(DynamicObject billDy, DynamicObject entryDy, Integer checkIndex,
                                                     List<OtTimeBucketResult> otTimeBucketResults, boolean containAllOperatingDy) {
        // 处理未保存的加班单
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        // An unsaved bill (pk 0) owns the results whose bucket id and bill id are both 0. They are
        // taken in list order and the row index picks one, so index 1 is the second such result.
        // onlyCheckDy here comes from checkingBillDy, which initCheckingInfo set to this bill.
        if (((Long) billDy.getPkValue()) == 0L) {
            List<OtTimeBucketResult> matchOtTimeBucket = Lists.newArrayListWithExpectedSize(10);
            for (OtTimeBucketResult otTimeBucket : otTimeBucketResults) {
                if (otTimeBucket.getOtTimeBucket().getId() == 0L && otTimeBucket.getOtTimeBucket().getBillId() == 0L) {
                    matchOtTimeBucket.add(otTimeBucket);
                }
            }
            // 按下标匹配未保存单据的结果
            return matchOtTimeBucket.get(checkIndex);
        }

        // 处理已保存单据中新增的分录
        if (0L == (Long) entryDy.getPkValue()) {
            // For a saved bill with a new row (entry pk 0), the index-th result of this bill in
            // list order is taken, counting saved rows too. With no such result, the id match
            // below runs.
            int countMatch = 0;
            //对于单据已存在，新增分录的情况，入口对应的结果要采取顺序匹配的机制
            for (OtTimeBucketResult bucketResult : getOTimeBucket(onlyCheckDy)) {
                if (billDy.getPkValue().equals(bucketResult.getOtTimeBucket().getBillId())) {
                    if (countMatch == checkIndex) {
                        return bucketResult;
                    }
                    countMatch++;
                }
            }
        }

        // Saved rows are matched by bill id and entry id. No match gives null, which getOtBucket
        // reports as a failure.
        for (OtTimeBucketResult bucketResult : getOTimeBucket(onlyCheckDy)) {
            if (billDy.getPkValue().equals(bucketResult.getOtTimeBucket().getBillId())
                    && entryDy.getPkValue().equals(bucketResult.getOtTimeBucket().getId())) {
                return bucketResult;
            }
        }
        return null;
    }

    /**
     * 检查单据内24小时
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：无超过24小时加班 false：有超过24小时加班
     */
    public BillCheckResult verifyOver24InOneBill(DynamicObject checkingBillDy, Integer checkIndex) {
        initCheckingInfo(checkingBillDy, checkIndex);
        String msg = isSingleStyle(checkingBillDy) ? ApplyBillCheckMsgEnum.OVER24INONEBILL_SINGLE.getMsg() :
                MessageFormat.format(ApplyBillCheckMsgEnum.OVER24INONEBILL.getMsg(), checkingShowIndex);
        // SD compares end minus start in milliseconds with one day. A span of exactly 24 hours
        // passes; 25 hours (90,000,000 ms) fails. A missing start or end fails with its own
        // message.
        if (OtApplyTypeEnum.OT_SD.getNum().equals(checkingOtApplyType)) {
            Date startTime = checkingEntryDy.getDate("otstartdate");
            Date endTime = checkingEntryDy.getDate("otenddate");
            if (startTime == null || endTime == null) {
                return BillCheckResult.fail(checkIndex, OTKdStringHelper.startOrEndTimeIsNull(), OTCheckTypeEnum.OVER24INONEBILL.getCheckType());
            }
            if (BigDecimal.valueOf(endTime.getTime()).subtract(BigDecimal.valueOf(startTime.getTime())).compareTo(DAY_MILLISECOND) > 0) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.OVER24INONEBILL.getCheckType());
            }
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(checkingOtApplyType)) {
            // SC compares the otdtime seconds with 86,400.
            int anInt = checkingEntryDy.getInt("otdtime");
            if (BigDecimal.valueOf(anInt).compareTo(DAY_SECOND) > 0) {
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.OVER24INONEBILL.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查24小时
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：无超过24小时加班 false：有超过24小时加班
     */
    public BillCheckResult verifyOver24(DynamicObject checkingBillDy, Integer checkIndex, boolean containAllOperatingDy) {
        initCheckingInfo(checkingBillDy, checkIndex);
        // 获取入参对象的入口
        Map<String, String> entryInfo = getEntryInfo(checkingBillDy);
        // The check needs the row's duty date; without one it fails.
        Date dutyDate = checkingEntryDy.getDate(entryInfo.get(DUTY_DAY_NAME));
        if (dutyDate == null) {
            return BillCheckResult.fail(checkIndex, OTKdStringHelper.noDutyDate(), OTCheckTypeEnum.OVER24.getCheckType());
        }

        Long parentId = checkingBillDy.getLong("parent");
        DynamicObject onlyCheckDy = containAllOperatingDy ? null : checkingBillDy;
        // 获取归属人和日期维度加班时长
        List<OverTwentyFourVo> overTwentyFourVos = getDuration(onlyCheckDy, parentId);
        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService.verifyOver24 overTwentyFourVos.size={}", overTwentyFourVos.size());
        }

        // 判断是否超过24小时
        Long employeeId = WTCDynamicObjectUtils.getBaseDataId(checkingBillDy, "employee");
        boolean result = true;

        // 返回错误消息中的日期
        Date overDate = null;
        OverTwentyFourVo matchOverTwentyFour = null;
        // The total matching the duty date to the millisecond and the employee decides. No match
        // leaves result true, and the row passes.
        for (OverTwentyFourVo overTwentyFourVo : overTwentyFourVos) {
            if (dutyDate.getTime() == overTwentyFourVo.getDutyDate().getTime() && employeeId.equals(overTwentyFourVo.getEmployeeBoId())) {
                result = overTwentyFourVo.isCheckResult();
                overDate = overTwentyFourVo.getDutyDate();
                matchOverTwentyFour = overTwentyFourVo;
                break;
            }
        }
        if (result) {
            return BillCheckResult.success();
        }
        BigDecimal otSec = matchOverTwentyFour.getOtSec() == null ? BigDecimal.ZERO : matchOverTwentyFour.getOtSec();
        BigDecimal vaSec = matchOverTwentyFour.getVaSec() == null ? BigDecimal.ZERO : matchOverTwentyFour.getVaSec();
        String msg = "";
        // Remaining time is one day minus overtime and leave, floored at 0. For example, 36,000 s
        // of overtime and 28,800 s of leave leave 21,600 s.
        BigDecimal restHour = restHour(otSec, vaSec);
        restHour = restHour.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : restHour;
        String hourStr = ResManager.loadKDString("小时", "OTApplyBillAssemblyResultService_0", "wtc-wtom-business",
                new Object[0]);
        String secStr = ResManager.loadKDString("分", "OTApplyBillAssemblyResultService_1", "wtc-wtom-business",
                new Object[0]);
        // Seconds are multiplied by 1000 before formatting in hours and minutes. An empty text
        // becomes zero minutes.
        String otSecStr = OTBillHelper.getTimeStrWithUnit(otSec.multiply(new BigDecimal("1000")), hourStr, secStr);
        String vaSecStr = OTBillHelper.getTimeStrWithUnit(vaSec.multiply(new BigDecimal("1000")), hourStr, secStr);
        String restSecStr = OTBillHelper.getTimeStrWithUnit(restHour.multiply(new BigDecimal("1000")), hourStr, secStr);
        otSecStr = HRStringUtils.isEmpty(otSecStr) ? "0" + secStr : otSecStr;
        vaSecStr = HRStringUtils.isEmpty(vaSecStr) ? "0" + secStr : vaSecStr;
        restSecStr = HRStringUtils.isEmpty(restSecStr) ? "0" + secStr : restSecStr;
        boolean singleStyle = isSingleStyle(checkingBillDy);
        // The message names whichever of overtime and leave is non-zero; with both zero it names
        // only the date.
        if (otSec.compareTo(BigDecimal.ZERO) != 0 && vaSec.compareTo(BigDecimal.ZERO) != 0) {
            // 既有加班又有请假
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT_VA_SINGLE.getMsg(), vaSecStr, otSecStr, restSecStr) :
                    MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT_VA.getMsg(), checkingShowIndex, vaSecStr, otSecStr, restSecStr);
        } else if (otSec.compareTo(BigDecimal.ZERO) != 0 && vaSec.compareTo(BigDecimal.ZERO) == 0) {
            // 只有加班
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT_SINGLE.getMsg(), otSecStr, restSecStr) :
                    MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_OT.getMsg(), checkingShowIndex, otSecStr, restSecStr);
        } else if (otSec.compareTo(BigDecimal.ZERO) == 0 && vaSec.compareTo(BigDecimal.ZERO) != 0) {
            // 只有请假
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_VA_SINGLE.getMsg(), vaSecStr, restSecStr) :
                    MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_VA.getMsg(), checkingShowIndex, vaSecStr, restSecStr);
        } else {
            // 无加班无请假
            msg = singleStyle ? MessageFormat.format(ApplyBillCheckMsgEnum.OVER24_SINGLE.getMsg(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(overDate)) :
                    MessageFormat.format(ApplyBillCheckMsgEnum.OVER24.getMsg(), checkingShowIndex, WTCInteDateUtil.formatDateBySysTzAndUserFmt(overDate));
        }
        return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.OVER24.getCheckType());
    }

    /**
     * Null parts count as 0. The result can be negative, and the caller floors it.
     */
    private BigDecimal restHour(BigDecimal otSec, BigDecimal vaSec) {
        if (otSec == null) {
            otSec = BigDecimal.ZERO;
        }
        if (vaSec == null) {
            vaSec = BigDecimal.ZERO;
        }
        // 一天的秒数减去已加班与请假时长
        return DAY_SECOND.subtract(otSec).subtract(vaSec);
    }


    /**
     * 验证附件信息是否符合,大小以及数量限制
     *
     * @param checkingBillDy         当前操作单据
     * @param attachmentInfoCapacity 附件大小信息
     * @return 检查结果
     */
    public BillCheckResult verifyAttachmentFile(DynamicObject checkingBillDy, List<BigDecimal> attachmentInfoCapacity) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, null);

        // The operator compares the bill's attachments with the given size limits. A failure picks
        // its text by error kind (missing, too large, too many) and is reported bill-level with
        // row -1. An unlisted kind leaves the text empty.
        UnifyBillAttachmentInfo billAttachmentInfo = otApplyBillOperator.matchAttachmentInfo(attachmentInfoCapacity, checkingBillDy.getLong("id"));
        if (billAttachmentInfo != null && !billAttachmentInfo.isAttachmentVerifyResult()) {
            String tip = "";
            switch (billAttachmentInfo.getBillAttachmentErrorEnum()) {
                case NEED_ERROR:
                    tip = ApplyBillCheckMsgEnum.NEEDFILE.getMsg();
                    break;
                case CAPACITY_ERROR:
                    tip = ApplyBillCheckMsgEnum.OVERFILESIZE.getMsg();
                    break;
                case NUM_ERROR:
                    tip = ApplyBillCheckMsgEnum.OVERFILENUM.getMsg();
                    break;
                default:
                    break;
            }
            return BillCheckResult.fail(-1, tip, OTCheckTypeEnum.ATTACHMENT.getCheckType());
        }
        return BillCheckResult.success();
    }


    /**
     * 检查最小加班时长限制
     *
     * @param checkingBillDy 当前操作单据
     * @param checkIndex     当前需要检查的行下标（仅多维度需要传
     * @return true：通过检查 false：未通过检查
     */
    public BillCheckResult verifyMinOTTIme(DynamicObject checkingBillDy, Integer checkIndex) {
        // 初始化检查的上下文信息
        initCheckingInfo(checkingBillDy, checkIndex);
        long billId = checkingBillDy.getLong("id");
        checkIndex = checkIndex == null ? -1 : checkIndex;
        // The duration in seconds comes from intottime or otdtime. Each date's minimum is
        // converted from its unit, so 30 minutes becomes 1800 s and a 1500 s row fails.
        Map<Date, Tuple<String, Integer>> minOTTime = otApplyBillOperator.getMinOTTime(billId, checkIndex);
        int secNum = 0;
        if (OtApplyTypeEnum.OT_SD.getNum().equals(checkingOtApplyType)) {
            secNum = checkingEntryDy.getInt("intottime");
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(checkingOtApplyType)) {
            secNum = checkingEntryDy.getInt("otdtime");
        }
        for (Map.Entry<Date, Tuple<String, Integer>> entry : minOTTime.entrySet()) {
            String unit = entry.getValue().item1;
            int num = entry.getValue().item2;
            int secNumInBase = 0;
            String unitInfo = "";
            if (HRStringUtils.equals(unit, TimeUnitEnum.MINUTE.getCode())) {
                secNumInBase = BigDecimal.valueOf(num).multiply(BigDecimal.valueOf(SEC_IN_MIN)).intValue();
                unitInfo = OTKdStringHelper.min();
            } else if (HRStringUtils.equals(unit, TimeUnitEnum.HOUR.getCode())) {
                secNumInBase = BigDecimal.valueOf(num).multiply(BigDecimal.valueOf(SEC_IN_HOUR)).intValue();
                unitInfo = OTKdStringHelper.hour();
            }
            // Units other than minute or hour give 0 and are skipped, and so is a minimum of 0.
            // The first date whose minimum is not met decides the failure.
            if (secNumInBase != 0) {
                if (secNum < secNumInBase) {
                    String info = isSingleStyle(checkingBillDy) ? MessageFormat.format(ApplyBillCheckMsgEnum.MINOTTIME_SINGLE.getMsg(), num, unitInfo) :
                            MessageFormat.format(ApplyBillCheckMsgEnum.MINOTTIME.getMsg(),
                                    checkingShowIndex, num, unitInfo);
                    return BillCheckResult.fail(checkIndex, info, OTCheckTypeEnum.MINOT.getCheckType());
                }
            }
        }
        return BillCheckResult.success();
    }


    /**
     * 加班时段的补充说明
     *
     * @param otDate         加班的日期
     * @param applyStartTime 加班开始时间
     * @param applyEndTime   加班结束时间
     * @return 加班时段，跨天时附带前一天/次日标识
     */

    public static String getOtBucketStr(Date otDate, Date applyStartTime, Date applyEndTime) {
        // Formats start and end as HH:mm. Each is tagged next day when at or after otDate plus
        // 23:59:59, or previous day when before otDate. With otDate at midnight of a day, 22:00 to
        // 02:00 of the next day gives "22:00~02:00" with the next-day mark on the end.
        if (otDate == null || applyStartTime == null || applyEndTime == null) {
            return "";
        }
        String startOt = HRDateTimeUtils.format(applyStartTime, "HH:mm");
        String endOt = HRDateTimeUtils.format(applyEndTime, "HH:mm");
        Date dayLastDate = getDayLastDate(otDate);
        if (!applyEndTime.before(dayLastDate)) {
            endOt = endOt + OTKdStringHelper.getNextDay();
        }
        if (applyEndTime.before(otDate)) {
            endOt = endOt + OTKdStringHelper.getPreDay();
        }
        if (applyStartTime.before(otDate)) {
            startOt = startOt + OTKdStringHelper.getPreDay();
        }
        if (!applyStartTime.before(dayLastDate)) {
            startOt = startOt + OTKdStringHelper.getNextDay();
        }
        return startOt + "~" + endOt;
    }

    /**
     * Adds 23 h 59 m 59 s, so for a midnight input the result is that day's last second.
     */
    private static Date getDayLastDate(Date startDate) {
        Date lastStartDate = startDate;
        lastStartDate = HRDateTimeUtils.addHour(lastStartDate, 23);
        lastStartDate = HRDateTimeUtils.addMinute(lastStartDate, 59);
        return HRDateTimeUtils.addSecond(lastStartDate, 59);
    }


    /**
     * Builds the operator's init record for a bill. For each row (or only row index when given)
     * that has start and end times, it adds an entry record with id, index, times, overtime type
     * id, entry key and the row itself. Rows without times are left out.
     */
    private UnifyBillApplyInitInfo getTimePairInfo(DynamicObject billDy, Integer index) {
        // 当前单据的初始化相关数据
        Map<String, String> entryInfo = getEntryInfo(billDy);
        String entryName = entryInfo.get(ENTRY_NAME);
        // An unknown apply type has no entry name and yields a record with no rows.
        if (HRStringUtils.isEmpty(entryName)) {
            return new UnifyBillApplyInitInfo(billDy.getLong("id"),
                    WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"),
                    Collections.emptyList());
        }
        DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryName);
        List<UnifyBillApplyServiceEntryInitInfo> entryInitInfos = Lists.newArrayListWithExpectedSize(entry.size());
        String otApplyType = billDy.getString("otapplytype");

        for (int entryIndex = 0; entryIndex < entry.size(); entryIndex++) {
            // 如果传递了下标，则只装载传递下标的数据，如果没有，加载所有入口的信息
            if (index != null && index != entryIndex) {
                continue;
            }
            DynamicObject entryDy = entry.get(entryIndex);
            Tuple<Date, Date> contextStartTimeAndEndTime = getContextStartTimeAndEndTime(entryDy, otApplyType);
            if (contextStartTimeAndEndTime != null) {
                UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(
                        entryDy.getLong("id"),
                        entryIndex,
                        contextStartTimeAndEndTime.item1,
                        contextStartTimeAndEndTime.item2,
                        WTCDynamicObjectUtils.getBaseDataId(entryDy, entryInfo.get(OT_TYPE_NAME)));
                unifyBillApplyServiceEntryInitInfo.setEntryKey(entryDy.getDataEntityType().getName());
                unifyBillApplyServiceEntryInitInfo.setBillEntryDy(entryDy);
                entryInitInfos.add(unifyBillApplyServiceEntryInitInfo);
            }
        }
        UnifyBillApplyInitInfo billApplyServiceInitInfo = new UnifyBillApplyInitInfo(billDy.getLong("id"),
                WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile"),
                entryInitInfos);
        billApplyServiceInitInfo.setBillDy(billDy);
        OTBillServiceResult otBillServiceResult = new OTBillServiceResult();
        // The apply type goes along in the expand info; other values leave it unset.
        if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
            otBillServiceResult.setOtApplyTypeEnum(OtApplyTypeEnum.OT_SC);
        } else if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
            otBillServiceResult.setOtApplyTypeEnum(OtApplyTypeEnum.OT_SD);
        }
        billApplyServiceInitInfo.setExpandInfo(otBillServiceResult);
        return billApplyServiceInitInfo;
    }

    /**
     * SD needs both otstartdate and otenddate. SC uses otdate as both ends. Otherwise, or when
     * values are missing, the result is null.
     */
    private Tuple<Date, Date> getContextStartTimeAndEndTime(DynamicObject entryDy, String otApplyType) {
        if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
            Date startDate = entryDy.getDate("otstartdate");
            Date endDate = entryDy.getDate("otenddate");
            if (startDate != null && endDate != null) {
                return new Tuple<>(startDate, endDate);
            }
            return null;
        }
        if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
            Date otDate = entryDy.getDate("otdate");
            if (otDate == null) {
                return null;
            }
            return new Tuple<>(otDate, otDate);
        }
        return null;
    }

    /**
     * Reads otapplytype from the bill and maps it through getEntryInfoByType.
     */
    @SdkDeprecated
    public static Map<String, String> getEntryInfo(DynamicObject billDy) {
        String otApplyType = (String) billDy.get("otapplytype");
        return getEntryInfoByType(otApplyType);
    }

    /**
     * Maps the constant keys to field names. SD uses sdentry, sdottype, otstartdate, otenddate,
     * otdutydate, compentyped and intottime. SC uses scentry, scottype, otdstarttime, otdendtime,
     * dutydate, compentype and otdtime. An unknown type maps every key to null.
     */
    public static Map<String, String> getEntryInfoByType(String otApplyType) {
        String entryName = null;
        String otTypeNameName = null;
        String startTimeName = null;
        String endTimeName = null;
        String dutyTimeName = null;
        String compensateName = null;
        String otTimeName = null;
        if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
            entryName = "sdentry";
            otTypeNameName = "sdottype";
            startTimeName = "otstartdate";
            endTimeName = "otenddate";
            dutyTimeName = "otdutydate";
            compensateName = "compentyped";
            otTimeName = "intottime";
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
            entryName = "scentry";
            otTypeNameName = "scottype";
            startTimeName = "otdstarttime";
            endTimeName = "otdendtime";
            dutyTimeName = "dutydate";
            compensateName = "compentype";
            otTimeName = "otdtime";
        }
        Map<String, String> result = Maps.newHashMapWithExpectedSize(16);
        result.put(ENTRY_NAME, entryName);
        result.put(OT_TYPE_NAME, otTypeNameName);
        result.put(START_TIME_NAME, startTimeName);
        result.put(END_TIME_NAME, endTimeName);
        result.put(DUTY_DAY_NAME, dutyTimeName);
        result.put(COMPENSATE_NAME, compensateName);
        result.put(OT_TIME_NAME, otTimeName);
        return result;
    }

    private List<OtTimeBucketResult> getOTimeBucket(DynamicObject onlyCheckDy) {
        // Cached per scope: a null onlyCheckDy means all loaded bills (id -1), otherwise the one
        // bill. Asking for a different scope recomputes and replaces the cache.
        Long checkDyId = onlyCheckDy == null ? -1L : onlyCheckDy.getLong("id");
        if (otTimeBucketResult != null && checkDyId.equals(needCheckBucketId)) {
            return otTimeBucketResult;
        }
        OTApplyBillInitData applyBillInitData = getApplyBillInitData();
        List<DynamicObject> scEntryDys = applyBillInitData.getScOperatingOtBillList();
        Date minBelongDate = null;
        Date maxBelongDate = null;
        // When SC bills are present, the range is widened by three days on each side of the
        // earliest and latest selectable dates.
        if (scEntryDys != null) {
            // 适配计天的场景，需要扩大计算可选归属日范围
            minBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(Lists.newArrayList(billDys), true);
            maxBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(Lists.newArrayList(billDys), false);
            minBelongDate = minBelongDate != null ? HRDateTimeUtils.addDay(minBelongDate, -3) : null;
            maxBelongDate = maxBelongDate != null ? HRDateTimeUtils.addDay(maxBelongDate, 3) : null;
        }
        OtTimeBucketService service = new OtTimeBucketService();
        OtCalculateBucketReqInfo reqInfo = new OtCalculateBucketReqInfo();
        reqInfo.setOtApplyBillInitData(applyBillInitData);
        // Shifts are fetched first because the effect card info is derived from them.
        reqInfo.setAttFileDutyDateShifts(getShiftByContext(minBelongDate, maxBelongDate, applyBillInitData.getAttFileBoIdSet()));
        reqInfo.setEffectCardInfo(getEffectCardInfoContext(reqInfo.getAttFileDutyDateShifts()));
        reqInfo.setVaValidateTimeRspDtoMap(getVaData());
        reqInfo.setOnlyCheckOperatingDy(onlyCheckDy);
        otTimeBucketResult = service.getOtTimeBucketResult(reqInfo);
        needCheckBucketId = checkDyId;
        return otTimeBucketResult;
    }

    private OTApplyBillInitData getApplyBillInitData() {
        // Built once. The preloaded existing-bill cache is used when it was set before the first
        // call; a context set later is not picked up.
        if (applyBillInitDataContext == null) {
            if (preloadedContext != null && preloadedContext.getExistOtBillCache() != null) {
                applyBillInitDataContext = OTApplyBillInitData.ofWithPreload(Lists.newArrayList(billDys), preloadedContext);
            } else {
                applyBillInitDataContext = OTApplyBillInitData.of(Lists.newArrayList(billDys));
            }
        }
        return applyBillInitDataContext;
    }


    /**
     * 获取当前考勤档案中，查询日期范围的班次信息
     *
     * @return 实际范围的班次信息
     */
    private List<AttFileDutyDateShift> getShiftByContext(Date minBelongDate, Date maxBelongDate, Set<Long> attFileBoIdSet) {
        // 先取各分录已查询出的排班信息
        List<AttFileDutyDateShift> shiftInUnifyQuery = new ArrayList<>(10);
        // Collects the schedule/shift pairs the operator already holds for every row of every
        // bill.
        for (DynamicObject billDy : billDys) {
            UnifyBillApplyInitInfo timePairInfo = getTimePairInfo(billDy, null);
            for (UnifyBillApplyServiceEntryInitInfo entryInitInfo : timePairInfo.getEntryInitInfoList()) {
                List<Tuple<DutyShift, Shift>> dutyShiftsRange = otApplyBillOperator.getDutyShiftsRange(timePairInfo.getBillId(), entryInitInfo.getEntryIndex());
                shiftInUnifyQuery.addAll(getShiftInfo(dutyShiftsRange, timePairInfo.getAttFileBoId()));
            }
        }
        // 取最大最小班次日期
        Date maxDate = WTCDateUtils.getMinEndDate();
        Date minDate = WTCDateUtils.getMaxEndDate();
        for (AttFileDutyDateShift attFileDutyDateShift : shiftInUnifyQuery) {
            Date shiftDutyDate = attFileDutyDateShift.getDutyDate();
            if (shiftDutyDate != null) {
                maxDate = shiftDutyDate.compareTo(maxDate) > 0 ? shiftDutyDate : maxDate;
                minDate = shiftDutyDate.compareTo(minDate) < 0 ? shiftDutyDate : minDate;
            }
        }
        LocalDate minLocalDate = WTCDateUtils.toLocalDate(minDate);
        LocalDate maxLocalDate = WTCDateUtils.toLocalDate(maxDate);

        // 归属日期范围都在已查询的班次范围内时直接复用
        boolean useUnifyShift = minBelongDate != null && maxBelongDate != null
                &&
                WTCDateUtils.betweenDate(WTCDateUtils.toLocalDate(minBelongDate), minLocalDate, maxLocalDate)
                &&
                WTCDateUtils.betweenDate(WTCDateUtils.toLocalDate(maxBelongDate), minLocalDate, maxLocalDate);

        if (LOG.isDebugEnabled()) {
            LOG.debug("OTApplyBillAssemblyResultService_getShiftByContext useUnifyShift:{}", useUnifyShift);
        }

        List<AttFileDutyDateShift> attFileDutyDateShifts;
        // Reuse needs both ends of the belong range inside the collected span. Otherwise the
        // shifts are queried again with the range widened by three more days.
        if (useUnifyShift) {
            attFileDutyDateShifts = shiftInUnifyQuery;
        } else {
            LOG.warn("OTApplyBillAssemblyResultService_getShiftByContext获取加班时段时，单据头的开始与结束设置不可为空。maxDate:{},minDate：{}", maxDate, minDate);
            // Coming from getOTimeBucket, the start is already three days early, so here it is
            // six, and queryShiftInfo adds one more: seven days before the earliest date.
            attFileDutyDateShifts = queryShiftInfo(attFileBoIdSet, WTCDateUtils.addDays(minBelongDate, -3), WTCDateUtils.addDays(maxBelongDate, 3));
        }
        return attFileDutyDateShifts;
    }

    private Map<String, Date> getEffectCardInfoContext(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        // Cached after the first non-empty input. An empty input returns an empty map without
        // caching.
        if (effectCardInfoContext == null) {
            if (WTCCollections.isEmpty(attFileDutyDateShifts)) {
                return Collections.emptyMap();
            }
            Map<String, Date> effectCardInfo = OTApplyBillCommonService.getInstance()
                    .getEffectCardInfo(attFileDutyDateShifts);
            effectCardInfoContext = effectCardInfo;
        }
        return effectCardInfoContext;
    }

    private List<AttFileDutyDateShift> queryShiftInfo(Set<Long> attFileBoIdSet, Date minDate, Date maxDate) {
        // Queries schedules one day beyond each end, then emits one record per att file per day.
        // Days without a schedule keep schedule and shift unset, so 2 files over 5 days give 10
        // records.
        if (CollectionUtils.isEmpty(attFileBoIdSet)) {
            return Collections.emptyList();
        }
        Date pre = HRDateTimeUtils.addDay(minDate, -1);
        Date next = HRDateTimeUtils.addDay(maxDate, 1);

        DutyShiftResponse shiftResponse = ApplyUtil.getShift(Lists.newArrayList(attFileBoIdSet), pre, next);
        if (shiftResponse == null) {
            return Collections.emptyList();
        }
        List<Date> dateRange = WTCDateUtils.getDateRange(pre, next);
        if (CollectionUtils.isEmpty(dateRange)) {
            return Collections.emptyList();
        }
        List<AttFileDutyDateShift> result = new ArrayList<>(10);
        for (Long attFileBoId : attFileBoIdSet) {
            List<DutyShift> dutyShiftList = dateRange.stream()
                    .map(date -> shiftResponse.getDutyShift(attFileBoId, date))
                    .filter(Optional::isPresent).map(Optional::get)
                    .collect(Collectors.toList());
            for (Date date : dateRange) {
                AttFileDutyDateShift attFileDutyDateShift = new AttFileDutyDateShift();
                attFileDutyDateShift.setAttFileBoId(attFileBoId);
                attFileDutyDateShift.setDutyDate(date);
                Tuple<DutyShift, Shift> dutyShiftShiftTuple = getDutyShiftAndShiftByDate(shiftResponse, dutyShiftList, date);
                if (dutyShiftShiftTuple != null) {
                    attFileDutyDateShift.setDutyShift(dutyShiftShiftTuple.item1);
                    attFileDutyDateShift.setShift(dutyShiftShiftTuple.item2);
                }
                result.add(attFileDutyDateShift);
            }
        }
        return result;
    }

    private Tuple<DutyShift, Shift> getDutyShiftAndShiftByDate(DutyShiftResponse shiftResponse, List<DutyShift> dutyShiftList, Date dutyDate) {
        // Finds the first schedule whose roster date equals dutyDate exactly and pairs it with its
        // historical shift version, or with null when that version is absent.
        if (CollectionUtils.isEmpty(dutyShiftList) || dutyDate == null) {
            return null;
        }
        for (DutyShift dutyShift : dutyShiftList) {
            Date rosterDate = dutyShift.getRosterDate();
            if (rosterDate != null && dutyDate.compareTo(rosterDate) == 0) {
                Optional<Shift> shiftHisData = shiftResponse.getShiftHisData(dutyShift.getShiftVid());
                return new Tuple<>(dutyShift, shiftHisData.orElse(null));
            }
        }
        return null;
    }

    private List<AttFileDutyDateShift> getShiftInfo(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Long attFileBoId) {
        // Wraps each pair with the att file id, using the roster date as the duty date.
        if (CollectionUtils.isEmpty(dutyShiftsRange)) {
            return Collections.emptyList();
        }
        List<AttFileDutyDateShift> result = Lists.newArrayListWithExpectedSize(dutyShiftsRange.size());
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
            AttFileDutyDateShift attFileDutyDateShift = new AttFileDutyDateShift();
            attFileDutyDateShift.setAttFileBoId(attFileBoId);
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            Shift shift = dutyShiftShiftTuple.item2;
            attFileDutyDateShift.setDutyDate(dutyShift.getRosterDate());
            attFileDutyDateShift.setDutyShift(dutyShift);
            attFileDutyDateShift.setShift(shift);
            result.add(attFileDutyDateShift);
        }
        return result;
    }

    private Map<Long, List<OtTimeRepeated>> getRepeat(DynamicObject onlyCheckDy) {
        // Same scope caching as getOTimeBucket, with id -1 for all bills.
        Long checkDyId = onlyCheckDy == null ? -1L : onlyCheckDy.getLong("id");
        if (respectBill != null && checkDyId.equals(needCheckRepeatId)) {
            return respectBill;
        }
        OtTimeRepeatedService service = new OtTimeRepeatedService();
        OtCalculateRepeatReqInfo reqInfo = new OtCalculateRepeatReqInfo();
        reqInfo.setOtApplyBillInitData(getApplyBillInitData());
        reqInfo.setVaValidateTimeRspDtoMap(getVaData());
        reqInfo.setOnlyCheckOperatingDy(onlyCheckDy);
        respectBill = service.getRepeatedBill(reqInfo);
        needCheckRepeatId = checkDyId;
        return respectBill;
    }

    private List<OverTwentyFourVo> getDuration(DynamicObject onlyCheckDy, Long parentId) {
        // Recomputes when the scope id changes. parentId is not part of the cache key.
        Long checkDyId = onlyCheckDy == null ? -1L : onlyCheckDy.getLong("id");
        if (belongAndPersonDuration == null || !checkDyId.equals(needCheck24Id)) {
            OtCalculateTwentyFourReqInfo reqInfo = new OtCalculateTwentyFourReqInfo();
            reqInfo.setOtApplyBillInitData(getApplyBillInitData());
            reqInfo.setVaValidateTimeRspDtoMap(getVaData());
            reqInfo.setOnlyCheckOperatingDy(onlyCheckDy);
            needCheck24Id = checkDyId;
            belongAndPersonDuration = TwentyFourCheck.getBelongAndPersonDuration(reqInfo, parentId);
        }
        return belongAndPersonDuration;
    }

    private Map<Long, List<VaValidateTimeRspModel>> getVaData() {
        // Built once per instance. With no bills it returns an empty map without caching.
        if (vaInfoMap == null) {
            if (billDys == null) {
                return Collections.emptyMap();
            }
            // 适配计天的场景，需要扩大计算可选归属日范围
            Date minBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(Lists.newArrayList(billDys), true);
            Date maxBelongDate = OTApplyUtil.getOtApplyEntryMaxOrMinWithScSelectDate(Lists.newArrayList(billDys), false);
            minBelongDate = minBelongDate != null ? HRDateTimeUtils.addDay(minBelongDate, -3) : null;
            maxBelongDate = maxBelongDate != null ? HRDateTimeUtils.addDay(maxBelongDate, 3) : null;
            Set<Long> attFileBoIdSet = Lists.newArrayList(billDys).stream().map(ob -> WTCDynamicObjectUtils.getBaseDataId(ob, "attfile")).collect(Collectors.toSet());
            List<AttFileDutyDateShift> shiftByContext = getShiftByContext(minBelongDate, maxBelongDate, attFileBoIdSet);
            List<Tuples.Tuple2<DutyShift, Shift>> shiftInfo = Lists.newArrayListWithExpectedSize(shiftByContext.size());
            shiftByContext.forEach(sc -> {
                if (sc.getDutyShift() != null && sc.getShift() != null) {
                    shiftInfo.add(new Tuples.Tuple2<>(sc.getDutyShift(), sc.getShift()));
                }
            });
            vaInfoMap = new VaValidateTimeService().getVaTime(attFileBoIdSet, minBelongDate, maxBelongDate, shiftInfo);
        }
        return vaInfoMap;
    }

    /**
     * Only the array is replaced; results already cached from the old bills stay in place.
     */
    protected void refreshBillDy(DynamicObject[] billDys) {
        this.billDys = billDys;
    }

    /**
     * Chooses between single-style texts, without row numbers, and row-numbered texts.
     */
    private boolean isSingleStyle(DynamicObject dynamicObject) {
        return BillStyleService.getInstance().isOpenSingleStyle(dynamicObject);
    }

    /**
     * 检查变更是否符合变更设置
     *
     * @return 检查结果
     */
    public BillCheckResult verifyFitChangeSet(DynamicObject checkingBillDy, Integer checkIndex) {
        // 获取变更设置与父单据
        Map<Date, DynamicObject> changeSetDys = getChangeSet(checkingBillDy, checkIndex);
        // getChangeSet and getParentBill each look up the parent. With no parent the bill itself
        // is used, so the comparisons find no change.
        DynamicObject parentBill = getParentBill(checkingBillDy, checkIndex);
        if (changeSetDys == null || changeSetDys.isEmpty()) {
            return BillCheckResult.success();
        }
        for (Map.Entry<Date, DynamicObject> entry : changeSetDys.entrySet()) {
            DynamicObject changeSet = entry.getValue();
            // A date with no change setting fails only when type, start or end differ from the
            // parent row.
            if (changeSet == null) {
                if (!billIsChanged(checkingBillDy, checkIndex, parentBill)) {
                    return BillCheckResult.success();
                }
                String msg = MessageFormat.format(ApplyBillCheckMsgEnum.ENTRYNOCHANGESET.getMsg(),
                        checkingShowIndex);
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.CHANGESET.getCheckType());
            }
            // 检查修改时间
            String timeChangeVal = changeSet.getString("changeval");
            // Then the time rule and the type rule of the setting must hold. The first setting
            // that fails ends the check.
            if (!checkTimeChangeSet(checkIndex, timeChangeVal, checkingBillDy, parentBill)) {
                String msg = MessageFormat.format(ApplyBillCheckMsgEnum.CHANGESET_TIME.getMsg(),
                        checkingShowIndex);
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.CHANGESET.getCheckType());
            }
            // 检查修改类型
            if (!checkTypeChangeSet(changeSet, checkingBillDy, checkIndex, parentBill)) {
                // The message names the row's new overtime type.
                DynamicObjectCollection sdentry = checkingBillDy.getDynamicObjectCollection("sdentry");
                String changeTypeStr = sdentry.get(checkIndex).getDynamicObject("sdottype")
                        .getString("name");
                String msg = MessageFormat.format(ApplyBillCheckMsgEnum.CHANGESET_TYPE.getMsg(),
                        checkingShowIndex, changeTypeStr);
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.CHANGESET.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    /**
     * 检查是否存在变更设置
     *
     * @return 检查结果
     */
    public BillCheckResult verifyHaveChangeSet(DynamicObject checkingBillDy, Integer checkIndex) {
        // 获取变更设置
        Map<Date, DynamicObject> changeSetDys = getChangeSet(checkingBillDy, checkIndex);
        // Fails on any date with no change setting, whether or not the row changed.
        if (changeSetDys == null || changeSetDys.isEmpty()) {
            return BillCheckResult.success();
        }
        for (Map.Entry<Date, DynamicObject> entry : changeSetDys.entrySet()) {
            DynamicObject changeSet = entry.getValue();
            if (changeSet == null) {
                String msg = MessageFormat.format(ApplyBillCheckMsgEnum.ENTRYNOCHANGESET.getMsg(),
                        checkingShowIndex);
                return BillCheckResult.fail(checkIndex, msg, OTCheckTypeEnum.CHANGESET.getCheckType());
            }
        }
        return BillCheckResult.success();
    }

    private boolean billIsChanged(DynamicObject checkingBillDy, Integer checkIndex, DynamicObject parentBill) {
        // Compares the type id and the exact start and end of the row with the parent row at the
        // same index.
        DynamicObject checkEntry = checkingBillDy.getDynamicObjectCollection("sdentry").get(checkIndex);
        DynamicObject parentEntry = parentBill.getDynamicObjectCollection("sdentry").get(checkIndex);
        return !checkEntry.getString("sdottype.id").equals(parentEntry.getString("sdottype.id"))
                || checkEntry.getDate("otstartdate").compareTo(parentEntry.getDate("otstartdate")) != 0
                || checkEntry.getDate("otenddate").compareTo(parentEntry.getDate("otenddate")) != 0;
    }

    private boolean checkTimeChangeSet(Integer checkIndex, String timeChangeVal,
                                       DynamicObject checkingBillDy, DynamicObject parentBill) {
        // 检查修改时间
        boolean isChange = checkingBillDy.getBoolean("ischange");
        // Applies only to change bills whose time rule is "A". Unchanged times pass; otherwise the
        // new span must stay inside the parent's. For example, parent 18:00-22:00 allows
        // 19:00-21:00 but not 17:00-21:00.
        if (isChange && timeChangeVal.equals("A")) {
            DynamicObject parentEntry = parentBill.getDynamicObjectCollection("sdentry").get(checkIndex);
            Date parentStart = parentEntry.getDate("otstartdate");
            Date parentEnd = parentEntry.getDate("otenddate");
            DynamicObject checkEntry = checkingBillDy
                    .getDynamicObjectCollection("sdentry").get(checkIndex);
            Date checkStart = checkEntry.getDate("otstartdate");
            Date checkEnd = checkEntry.getDate("otenddate");
            if (parentStart.compareTo(checkStart) == 0 && parentEnd.compareTo(checkEnd) == 0) {
                return true;
            }
            return (checkStart == null || checkStart.compareTo(parentStart) >= 0)
                    &&
                    (checkEnd == null || parentEnd == null || checkEnd.compareTo(parentEnd) <= 0);
        }
        return true;
    }

    private boolean checkTypeChangeSet(DynamicObject changeSet,
                                       DynamicObject checkingBillDy, Integer checkIndex, DynamicObject parentBill) {
        // 如果修改了加班类型
        boolean typeChangeVal = changeSet.getBoolean("ischangetype");
        boolean isChange = checkingBillDy.getBoolean("ischange");
        // For change bills with type change switched on: the same type passes; otherwise the new
        // type's number must be among those listed in the setting's entryentity.
        if (isChange && typeChangeVal) {
            DynamicObjectCollection sdentry = checkingBillDy.getDynamicObjectCollection("sdentry");
            DynamicObject newType = sdentry.get(checkIndex).getDynamicObject("sdottype");
            DynamicObject checkingParentEntry = parentBill.getDynamicObjectCollection("sdentry")
                    .get(checkIndex);
            if (checkingParentEntry.getDynamicObject("sdottype").equals(newType)) {
                return true;
            }
            DynamicObjectCollection entry = changeSet.getDynamicObjectCollection("entryentity");
            HashSet<String> typeSet = new HashSet<>();
            for (DynamicObject dynamicObject : entry) {
                typeSet.add(dynamicObject.getDynamicObject("ottype").getString("number"));
            }
            return typeSet.contains(newType.getString("number"));
        }
        return true;
    }

    private DynamicObject getParentBill(DynamicObject checkingBillDy, Integer checkIndex) {
        // Sets the checking info, then asks OtChangeApplyService for the parent of this bill and
        // row, falling back to the bill itself.
        initCheckingInfo(checkingBillDy, checkIndex);
        // 处理父单据
        OtChangeApplyService otChangeApplyService = new OtChangeApplyService(otApplyBillOperator);
        long billId = checkingBillDy.getLong("id");
        DynamicObject parentBill = otChangeApplyService.getUnifyResult(billId, checkIndex, null);
        return parentBill == null ? checkingBillDy : parentBill;
    }

    private Map<Date, DynamicObject> getChangeSet(DynamicObject checkingBillDy, Integer checkIndex) {
        // 获取父单据
        DynamicObject parentBill = getParentBill(checkingBillDy, checkIndex);
        // 父单据分录
        DynamicObjectCollection parentEntry = parentBill.getDynamicObjectCollection("sdentry");
        // A row past the parent's entries has no setting and returns null, which callers treat as
        // a pass.
        if (checkIndex >= parentEntry.size()) {
            return null;
        }
        DynamicObject checkingParentEntry = parentEntry.get(checkIndex);
        long parentEntryTypeId = checkingParentEntry.getLong("sdottype.id");
        long attfileId = parentBill.getLong("attfile.id");
        Date parentStart = checkingParentEntry.getDate("otstartdate");
        Date parentEnd = checkingParentEntry.getDate("otenddate");
        // The setting is looked up by the parent's att file, start, end and type.
        return otApplyBillOperator.getChangeSetDy(attfileId, parentStart, parentEnd, parentEntryTypeId);
    }

    private List<ArchiveControlValidateResult> getArchiveControlValidateResults(List<DynamicObject> billDys, String operateKey) {
        // Builds one day item per row that has a duty date, skipping cancelled bills and cancelled
        // rows. Each item carries entry id, att file, duty date, bill id, the bill and the row
        // seq.
        List<ArchiveControlItem> items = new ArrayList<>(10);
        ArchiveControlValidateRequest request = new ArchiveControlValidateRequest();
        for (DynamicObject dataEntity : billDys) {
            String otApplyType = dataEntity.getString("otapplytype");
            DynamicObjectCollection entries;
            if (HRStringUtils.equals(otApplyType, "1")) {
                entries = dataEntity.getDynamicObjectCollection("sdentry");
            } else {
                entries = dataEntity.getDynamicObjectCollection("scentry");
            }
            Long attfileBoid = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "attfile");
            long id = dataEntity.getLong("id");
            boolean isCancel = dataEntity.getBoolean("iscancel");
            for (DynamicObject entry : entries) {
                Date otDutyDate;
                boolean isEntryCancel = isCancel;
                if (HRStringUtils.equals(otApplyType, "1")) {
                    otDutyDate = entry.getDate("otdutydate");
                    isEntryCancel = isCancel || entry.getBoolean("cancelstatus");
                } else {
                    otDutyDate = entry.getDate("otdate");
                }
                if (otDutyDate == null || isEntryCancel) {
                    continue;
                }
                ArchiveControlItem item = ArchiveControlItem.ofDay(entry.getLong("id"), attfileBoid, otDutyDate);
                item.setBillId(id);
                item.setDataObj(dataEntity);
                item.setSeq(entry.getInt("seq"));
                items.add(item);
            }
        }
        request.setArchiveControlItems(items);
        request.setBizType("acotbill");
        request.setOperateTime(new Date());
        // For archivectrlcheck, audit and wtcreaudit only storage is checked.
        request.setOnlyCheckStorage(StringUtils.equalsAny(operateKey, "archivectrlcheck", "audit", "wtcreaudit"));
        UnifyBillApplyAttr billApplyAttr = getOtApplyBillOperator() != null && getOtApplyBillOperator().getInfoContext() != null ? getOtApplyBillOperator().getInfoContext().getApplyAttr() : null;

        // The att file auth entity, app and op key are passed on when apply attributes exist.
        if (billApplyAttr != null) {
            // 传递考勤档案权限实体、应用与操作编码
            request.getParamMap().put("entityId", billApplyAttr.getAttFileF7AuthEntity());
            request.getParamMap().put("appId", billApplyAttr.getAttFileF7AuthAppId());
            request.getParamMap().put("operateKey", billApplyAttr.getOpKey());
        }

        List<ArchiveControlValidateResult> archiveControlValidateResults =
                ArchiveControlSupport.getInstance().validateDateRange(request).getFailArchiveControlValidateResults();
        // Null lists, null results and results without an item are dropped, so callers read
        // getItem without null checks.
        if (archiveControlValidateResults == null) {
            archiveControlValidateResults = new ArrayList<>();
        }
        return
                archiveControlValidateResults.stream().filter(Objects::nonNull).
                        filter(res -> res.getItem() != null).collect(Collectors.toList());
    }


    private String genTip(ArchiveControlValidateResult currResult) {
        // Type 0 reports the start date of the failing range; other types report the deadline.
        // Both include the seq.
        if (currResult.getValidateType() == 0) {
            return String.format(ApplyBillCheckMsgEnum.OUT_ARCHIVECONTROL_DAY.getMsg(),
                    currResult.getItem().getSeq(), WTCInteDateUtil.formatDateBySysTzAndUserFmt(currResult.getFailDateRange().getStartDate()));
        } else {
            return String.format(ApplyBillCheckMsgEnum.OUT_ARCHIVECONTROL_DEADLINE.getMsg(),
                    currResult.getItem().getSeq(),
                    WTCInteDateUtil.formatByUserTzAndFmt(currResult.getDeadline()));
        }
    }

    private boolean isSameEntry(String otApplyType, DynamicObject entryDy, DynamicObject parentEntryDy) {
        // Either row null means not the same. SC (any type other than "1") compares otdate,
        // otdstarttime, otdendtime, scottype and compentype; "1" compares otstartdate, otenddate,
        // otdutydate, sdottype and compentyped.
        if (entryDy == null || parentEntryDy == null) {
            return false;
        }
        if (!HRStringUtils.equals(otApplyType, "1")) {
            // 计天
            return isSameDate(entryDy.getDate("otdate"), parentEntryDy.getDate("otdate")) &&
                    isSameDate(entryDy.getDate("otdstarttime"), parentEntryDy.getDate("otdstarttime")) &&
                    isSameDate(entryDy.getDate("otdendtime"), parentEntryDy.getDate("otdendtime")) &&
                    WTCDynamicObjectUtils.getBaseDataId(entryDy, "scottype") == WTCDynamicObjectUtils.getBaseDataId(parentEntryDy, "scottype") &&
                    WTCDynamicObjectUtils.getBaseDataId(entryDy, "compentype") == WTCDynamicObjectUtils.getBaseDataId(parentEntryDy, "compentype");
        }

        return isSameDate(entryDy.getDate("otstartdate"), parentEntryDy.getDate("otstartdate")) &&
                isSameDate(entryDy.getDate("otenddate"), parentEntryDy.getDate("otenddate")) &&
                isSameDate(entryDy.getDate("otdutydate"), parentEntryDy.getDate("otdutydate")) &&
                WTCDynamicObjectUtils.getBaseDataId(entryDy, "sdottype") == WTCDynamicObjectUtils.getBaseDataId(parentEntryDy, "sdottype") &&
                WTCDynamicObjectUtils.getBaseDataId(entryDy, "compentyped") == WTCDynamicObjectUtils.getBaseDataId(parentEntryDy, "compentyped");
    }

    private boolean isSameDate(Date date1, Date date2) {
        // Equal instants count as the same. Two nulls are the same; one null is not.
        if (date1 != null && date2 != null) {
            return date1.compareTo(date2) == 0;
        }
        return Objects.equals(date1, date2);
    }

    private Map<Long, List<ArchiveControlValidateResult>> getArchiveControlResult() {
        // Computed once for all loaded bills with the current op key, then grouped by bill id.
        if (archiveControlValidateResultsMap == null) {
            archiveControlValidateResultsMap = new HashMap<>(0);
            if (billDys != null) {
                List<DynamicObject> currBillList = Arrays.stream(billDys).collect(Collectors.toList());
                archiveControlValidateResultsMap = getArchiveControlValidateResults(currBillList, getOpKey())
                        .stream().collect(Collectors.groupingBy(dy -> dy.getItem().getBillId()));
            }
        }
        return archiveControlValidateResultsMap;
    }

    private Map<Long, DynamicObject> getParentDyMap() {
        // Maps loaded bills by id. For a duplicate id the later bill wins.
        if (parentDyMap != null) {
            return parentDyMap;
        }
        parentDyMap = new HashMap<>(0);
        if (billDys != null) {
            parentDyMap = Arrays.stream(billDys)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (old, newDy) -> newDy));
        }
        return parentDyMap;
    }

    private String getOpKey() {
        // Null when operator, context or attributes are missing; callers fall back to save.
        String key = otApplyBillOperator != null && otApplyBillOperator.getInfoContext() != null &&
                otApplyBillOperator.getInfoContext().getApplyAttr() != null ?
                otApplyBillOperator.getInfoContext().getApplyAttr().getOpKey() : null;
        return key;
    }

    public OTApplyBillOperator getOtApplyBillOperator() {
        return otApplyBillOperator;
    }

    /**
     * Must be set before the first check that builds the init data, or it has no effect.
     */
    public void setPreloadedContext(PreloadedContext preloadedContext) {
        this.preloadedContext = preloadedContext;
    }

    public PreloadedContext getPreloadedContext() {
        return preloadedContext;
    }
}
