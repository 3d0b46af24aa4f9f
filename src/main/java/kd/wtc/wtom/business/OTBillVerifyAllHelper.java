/*
 * Runs the full set of overtime-bill checks over the bill array held by OTBillHelper and returns
 * one BillCheckResult per bill id for each stage. Each public check method walks every bill and
 * its entry collection, named by getEntryInfo's ENTRY_NAME. It skips the bills and entry indexes
 * flagged in the OtUnUsedInfo map and folds the per-entry results together with
 * mergeBillCheckResult. The duty-date, before-rule and after-rule stages pick one of six
 * per-instance event lists by the bill's otapplytype, and init trims those lists once at
 * construction. Date-range checking batches rule matching for all bills into one call, and
 * attachment checking either queries attachments by entity or uses the ones passed in for a single
 * form bill.
 */
package kd.wtc.wtom.business;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/**
 * description: 加班申请单全量校验
 *
 */
public class OTBillVerifyAllHelper extends OTBillHelper {
    /** OT_SC 类型加班申请单的各阶段校验事件*/
    private List<OTCheckTypeEnum> scBeforeDutyDayCheckEvent = Lists.newArrayList(OTCheckTypeEnum.OVER24INONEBILL,
            OTCheckTypeEnum.REPEATINONEBILL, OTCheckTypeEnum.EACHDATESHIFT);
    /**
     * Each list runs in order for every entry, and the run stops at the first failing event, so
     * moving an event earlier can hide the results of later ones. The lists belong to the
     * instance, so trimming them in init affects only this helper.
     */
    private List<OTCheckTypeEnum> scBeforeRuleCheckEvent = Lists.newArrayList(OTCheckTypeEnum.WORK_EXPERIENCE,
            OTCheckTypeEnum.SHIFT, OTCheckTypeEnum.EXISTDUTYDATE, OTCheckTypeEnum.OUT_OF_ATT_FILE,
            OTCheckTypeEnum.DUTYAUTH,OTCheckTypeEnum.SUSPEND, OTCheckTypeEnum.FROZEN, OTCheckTypeEnum.PLANS,
            OTCheckTypeEnum.RULE, OTCheckTypeEnum.BASESET);
    /**
     * Used by checkAfterBaseInfo for OT_SC bills. ARCHIVE_CONTROL is last, so it runs for an entry
     * only when no earlier after-rule event has failed on it.
     */
    private List<OTCheckTypeEnum> scAfterRuleCheckEvent = Lists.newArrayList(OTCheckTypeEnum.MINOT,
            OTCheckTypeEnum.ADVANCE_AND_AFTER, OTCheckTypeEnum.MAX_LIMIT_ADVANCE,
            OTCheckTypeEnum.APPLY_SPAN, OTCheckTypeEnum.REASON,
            OTCheckTypeEnum.SCFLXS, OTCheckTypeEnum.WORK_NOT_IN_EXPERIENCE,
            OTCheckTypeEnum.ARCHIVE_CONTROL);
    /** OT_SD 类型加班申请单的各阶段校验事件*/
    private List<OTCheckTypeEnum> sdBeforeDutyDayCheckEvent = Lists.newArrayList(OTCheckTypeEnum.LARGERTIME,
            OTCheckTypeEnum.OVER24INONEBILL, OTCheckTypeEnum.REPEATINONEBILL, OTCheckTypeEnum.INSHIF,
            OTCheckTypeEnum.EACHDATESHIFT, OTCheckTypeEnum.EXISTDUTYDATE);
    /**
     * Used by checkBeforeBaseInfo for OT_SD bills. Unlike the OT_SC list it carries CHANGESET, and
     * its EXISTDUTYDATE sits in the OT_SD duty-date list instead.
     */
    private List<OTCheckTypeEnum> sdBeforeRuleCheckEvent = Lists.newArrayList(OTCheckTypeEnum.WORK_EXPERIENCE,
            OTCheckTypeEnum.SHIFT, OTCheckTypeEnum.OUT_OF_ATT_FILE, OTCheckTypeEnum.DUTYAUTH,
            OTCheckTypeEnum.SUSPEND, OTCheckTypeEnum.FROZEN, OTCheckTypeEnum.PLANS, OTCheckTypeEnum.RULE,
            OTCheckTypeEnum.BASESET, OTCheckTypeEnum.CHANGESET);
    /**
     * Used by checkAfterBaseInfo for OT_SD bills; it has FLXS where the OT_SC list has SCFLXS.
     */
    private List<OTCheckTypeEnum> sdAfterRuleCheckEvent = Lists.newArrayList(OTCheckTypeEnum.MINOT,
            OTCheckTypeEnum.ADVANCE_AND_AFTER, OTCheckTypeEnum.MAX_LIMIT_ADVANCE,
            OTCheckTypeEnum.APPLY_SPAN, OTCheckTypeEnum.FLXS,
            OTCheckTypeEnum.REASON,OTCheckTypeEnum.WORK_NOT_IN_EXPERIENCE,
            OTCheckTypeEnum.ARCHIVE_CONTROL);

    /**
     * 直接初始化
     * @param billDys 加班申请单数组
     * @param unCheckEvent 无需校验的事件
     * @param attr otBill数据提取入参
     */
    public OTBillVerifyAllHelper(DynamicObject[] billDys, List<OTCheckTypeEnum> unCheckEvent, UnifyBillApplyAttr attr) {
        // Builds the shared bill data and result service from attr before init trims the event
        // lists.
        super(billDys, attr);
        init(unCheckEvent);
    }

    /**
     * 提供已有的数据提取和校验结果维护服务，复用填充过的数据
     * @param billDys 加班申请单数组
     * @param unCheckEvent 无需校验的事件
     * @param existingAssemblyResultService 现有的加班申请单数据提取和校验结果维护服务
     */
    public OTBillVerifyAllHelper(DynamicObject[] billDys, List<OTCheckTypeEnum> unCheckEvent,
                                 OTApplyBillAssemblyResultService existingAssemblyResultService) {
        // Reuses a service whose data was already filled in an earlier pass. init must still run
        // because each new helper starts with the full event lists.
        super(billDys, existingAssemblyResultService);
        // 使用现有服务时，应更新一下加班申请单对象
        existingAssemblyResultService.refreshBillDy(billDys);
        init(unCheckEvent);
    }

    /**
     * Removes the skipped events from all six lists; removeAll ignores events that a list does not
     * hold.
     */
    private void init(List<OTCheckTypeEnum> unCheckEvent) {
        // 移除无需校验的事件
        scBeforeDutyDayCheckEvent.removeAll(unCheckEvent);
        scBeforeRuleCheckEvent.removeAll(unCheckEvent);
        scAfterRuleCheckEvent.removeAll(unCheckEvent);
        sdBeforeDutyDayCheckEvent.removeAll(unCheckEvent);
        sdBeforeRuleCheckEvent.removeAll(unCheckEvent);
        sdAfterRuleCheckEvent.removeAll(unCheckEvent);
    }

    /**
     * 归属日期确定前的校验事件
     * @param needCheckBoAuth 是否校验考勤档案授权
     * @param unCheckInfoMap 无需校验的单据信息
     * @return 校验结果
     */
    public Map<Long, BillCheckResult> checkBeforeDutyDate(boolean needCheckBoAuth,
                                                          Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        // When the authorisation check is off, no bill is seeded in resultMap. checkAllDyEvent
        // then starts each bill from a null result, so mergeBillCheckResult gets null as its first
        // argument, and a bill with no entries gets no key at all.
        if (needCheckBoAuth) {
            for (DynamicObject billDy : billDys) {
                long billId = billDy.getLong("id");
                OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
                // A bill is checked when it has no OtUnUsedInfo or its info asks for a check;
                // every check method below applies the same rule.
                if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                    // 校验考勤档案授权
                    BillCheckResult billCheckResult = otApplyBillAssemblyResultService.existAttFileAuth(billDy);
                    resultMap.put(billDy.getLong("id"), billCheckResult);
                }
            }
        }
        // When present, the authorisation result is the starting value that the duty-date event
        // results are merged into.
        return checkAllDyEvent(resultMap, sdBeforeDutyDayCheckEvent, scBeforeDutyDayCheckEvent, unCheckInfoMap);
    }

    /**
     * 规则校验前的校验事件
     *
     * @param unCheckInfoMap 无需校验的单据信息
     * @return 校验结果
     */
    public Map<Long, BillCheckResult> checkBeforeBaseInfo(Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            // Every bill is seeded with success, including those skipped by unCheckInfoMap.
            // Skipped bills, and bills with no entries or no events, still appear in the result as
            // passed.
            resultMap.put(billDy.getLong("id"), BillCheckResult.success());
        }
        return checkAllDyEvent(resultMap, sdBeforeRuleCheckEvent, scBeforeRuleCheckEvent, unCheckInfoMap);
    }

    /**
     * 规则校验后的校验事件
     * @param unCheckInfoMap 无需校验的单据信息
     * @return 校验结果
     */
    public Map<Long, BillCheckResult> checkAfterBaseInfo(Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            // Same seeding as checkBeforeBaseInfo, so every bill id is present in the returned
            // map.
            resultMap.put(billDy.getLong("id"), BillCheckResult.success());
        }
        return checkAllDyEvent(resultMap, sdAfterRuleCheckEvent, scAfterRuleCheckEvent, unCheckInfoMap);
    }

    /**
     * Runs the per-bill overload for each bill in array order, all writing into the same map that
     * is then returned.
     */
    private Map<Long, BillCheckResult> checkAllDyEvent(Map<Long, BillCheckResult> resultMap,
                                                       List<OTCheckTypeEnum> sdEvent, List<OTCheckTypeEnum> scEvent,
                                                       Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        for (DynamicObject billDy : billDys) {
            checkAllDyEvent(resultMap, sdEvent, scEvent, billDy, unCheckInfoMap);
        }
        return resultMap;
    }

    /**
     * Applies the event list chosen for this bill to each non-skipped entry. Every event result is
     * merged into the bill's running result and written back after each event.
     */
    private void checkAllDyEvent(Map<Long, BillCheckResult> resultMap,
                                 List<OTCheckTypeEnum> sdEvent, List<OTCheckTypeEnum> scEvent,
                                 DynamicObject billDy, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        long billId = billDy.getLong("id");
        OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
        // Bills marked as not needing a check keep whatever resultMap already holds for them,
        // which may be nothing.
        if (otOpUnCheckInfo != null && !otOpUnCheckInfo.isNeedCheck()) {
            return;
        }
        Long pkId = billDy.getLong("id");
        BillCheckResult billCheckResult = resultMap.get(pkId);
        // An otapplytype that is neither OT_SD nor OT_SC keeps this empty list. The entry loop
        // then runs no events and leaves the bill's result unchanged.
        List<OTCheckTypeEnum> needCheck = Collections.emptyList();
        String otApplyType = billDy.getString("otapplytype");
        if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
            needCheck = sdEvent;
        } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
            needCheck = scEvent;
        }
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
        // Entry indexes are zero-based positions in the entry collection; a null or empty index
        // list means every entry is checked.
        List<Integer> uncheckIndex = otOpUnCheckInfo != null
                && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex()) ? otOpUnCheckInfo.getUnCheckIndex()
                : Collections.emptyList();
        // Example: with entries 0, 1 and 2 and uncheckIndex [1], events run on entries 0 and 2
        // only.
        for (int j = 0; j < entry.size(); j++) {
            if (uncheckIndex.contains(j)) {
                continue;
            }
            for (OTCheckTypeEnum otCheckTypeEnum : needCheck) {
                // The result is stored after each event, so the map holds the latest merge even
                // when the loop breaks.
                BillCheckResult oriBillCheckResult = checkEntry(otCheckTypeEnum, billDy, j);
                billCheckResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(billCheckResult, oriBillCheckResult);
                resultMap.put(billDy.getLong("id"), billCheckResult);
                // 分录某项校验失败后不再继续校验该分录
                if (oriBillCheckResult != null && !oriBillCheckResult.isVerifyResult()) {
                    break;
                }
            }
        }
    }

    /** 按分录校验加班时间桶，OT_SD 分录除外*/
    public Map<Long, BillCheckResult> checkAllTimeBucket(boolean containAllOperatingDy, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Bills skipped through unCheckInfoMap get no key in this map, and neither do bills that
        // take the OT_SD branch below.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                BillCheckResult initResult = BillCheckResult.success();
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                // This compares the entry collection name with OT_SD's code, whereas
                // checkAllDyEvent compares otapplytype with OT_SD's num.
                if (OtApplyTypeEnum.OT_SD.getCode().equals(entryInfo.get("ENTRY_NAME"))) {
                    continue;
                }
                DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
                List<Integer> uncheckIndex = otOpUnCheckInfo != null
                        && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex())
                        ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
                // Each non-skipped entry's time-bucket result is merged into the bill's result.
                // Unlike the event checks, a failed entry does not stop later ones, and a bill
                // with no entries stays at success.
                for (int j = 0; j < entry.size(); j++) {
                    // 跳过无需校验的分录行
                    if (uncheckIndex.contains(j)) {
                        continue;
                    }
                    BillCheckResult otBucket = otApplyBillAssemblyResultService.getOtBucket(billDy, j, containAllOperatingDy);
                    initResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(initResult, otBucket);
                }
                resultMap.put(billDy.getLong("id"), initResult);
            }
        }
        return resultMap;
    }

    /** 校验单日加班时长超过24小时、单据内重复*/
    public Map<Long, BillCheckResult> checkAllTime(boolean containAllOperatingDy, Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // Only bills that need a check get a key. Each starts at success and is overwritten by the
        // merged result after its entries are processed.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo == null || otOpUnCheckInfo.isNeedCheck()) {
                resultMap.put(billDy.getLong("id"), BillCheckResult.success());
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
                DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
                BillCheckResult result = BillCheckResult.success();
                List<Integer> uncheckIndex = otOpUnCheckInfo != null
                        && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex())
                        ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
                for (int j = 0; j < entry.size(); j++) {
                    // 跳过无需校验的分录行
                    if (uncheckIndex.contains(j)) {
                        continue;
                    }
                    // Entries for which isFieldExpected reports cancelstatus as true are skipped
                    // here and in both passes of checkDateRange, so those rows are never judged on
                    // time or date range.
                    if (OTApplyUtil.isFieldExpected(entry.get(j), "cancelstatus", true)) {
                        continue;
                    }
                    // 校验24小时
                    BillCheckResult over24 = otApplyBillAssemblyResultService.verifyOver24(billDy, j, containAllOperatingDy);
                    resultMap.put(billDy.getLong("id"), over24);
                    result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, over24);
                    // 同一个单据校验重复
                    if (over24.isVerifyResult()) {
                        BillCheckResult repeat =
                                otApplyBillAssemblyResultService.checkRepeat(billDy, j, containAllOperatingDy);
                        result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, repeat);
                    }
                }
                // 添加校验结果
                resultMap.put(billDy.getLong("id"), result);
            }
        }
        return resultMap;
    }

    /** 校验生效日期区间*/
    public Map<Long, BillCheckResult> checkDateRange(Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        // The first pass collects match data for every checkable entry of every bill, so rule
        // matching runs once for the whole batch rather than once per entry.
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(billDys.length);
        // 第一遍循环收集dto
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo != null && !otOpUnCheckInfo.isNeedCheck()) {
                continue;
            }
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
            DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
            List<Integer> uncheckIndex = otOpUnCheckInfo != null
                    && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex())
                    ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
            for (int j = 0; j < entry.size(); j++) {
                if (uncheckIndex.contains(j)) {
                    continue;
                }
                if (OTApplyUtil.isFieldExpected(entry.get(j), "cancelstatus", true)) {
                    continue;
                }
                // The skip rules here must stay identical to those in the second pass, which
                // verifies entries against retrievals built only from what this pass collected.
                otApplyBillAssemblyResultService.collectMatchData(billDy, j, 1, dateRangeDtos);
            }

        }
        // 总的规则表达式集合
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        // 第二遍循环完成校验
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            OtUnUsedInfo otOpUnCheckInfo = unCheckInfoMap.get(billId);
            if (otOpUnCheckInfo != null && !otOpUnCheckInfo.isNeedCheck()) {
                continue;
            }
            // Seeding with success means a bill whose entries are all skipped or cancelled still
            // reports as passed.
            resultMap.put(billDy.getLong("id"), BillCheckResult.success());
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
            String entryKey = entryInfo.get("ENTRY_NAME");
            DynamicObjectCollection entry = billDy.getDynamicObjectCollection(entryKey);
            List<Integer> uncheckIndex = otOpUnCheckInfo != null
                    && !CollectionUtils.isEmpty(otOpUnCheckInfo.getUnCheckIndex())
                    ? otOpUnCheckInfo.getUnCheckIndex() : Collections.emptyList();
            for (int j = 0; j < entry.size(); j++) {
                if (uncheckIndex.contains(j)) {
                    continue;
                }
                if (OTApplyUtil.isFieldExpected(entry.get(j), "cancelstatus", true)) {
                    continue;
                }
                BillCheckResult baseDateRange = otApplyBillAssemblyResultService.verifyBaseDateRange(billDy, j, ruleConditionRetrievals);
                BillCheckResult oldResult = resultMap.get(billDy.getLong("id"));
                // oldResult is always present after the seeding above, so each entry's result is
                // merged into the bill's running result rather than replacing it.
                if (oldResult != null) {
                    baseDateRange = OTApplyBillAssemblyResultService.mergeBillCheckResult(oldResult, baseDateRange);
                }
                resultMap.put(billDy.getLong("id"), baseDateRange);
            }
        }
        return resultMap;
    }

    /**
     * 校验附件，非列表场景直接使用传入的附件信息
     * @param isFromList 是否来自列表
     * @param billAttachments 单据附件信息
     * @return 附件校验结果
     */
    public Map<Long, BillCheckResult> checkAttachmentFile(boolean isFromList, List<Map<String, Object>> billAttachments) {
        // The map is built before the empty check, but an empty bill array returns
        // Collections.emptyMap instead, which is immutable.
        Map<Long, BillCheckResult> resultMap = Maps.newHashMapWithExpectedSize(billDys.length);
        if (billDys.length == 0) {
            return Collections.emptyMap();
        }
        Map<String, List<Map<String, Object>>> attachments = new HashMap<>(16);
        // 批量查询附件
        if (isFromList) {
            // 来自列表，需要查询附件
            Object[] pkIds = Arrays.stream(billDys).map(DataEntityBase::getPkValue).distinct().toArray();
            // At most two entity names come back, one per apply type found. If no bill has either
            // apply type the set is empty, no query runs, and every bill falls into the
            // no-attachment branch.
            Set<String> entityByOtBillDy = getEntityByOtBillDy();
            for (String entity : entityByOtBillDy) {
                // Results from each entity are added with putAll, keyed by primary key string, so
                // a key returned by both entities keeps the later entity's list.
                Map<String, List<Map<String, Object>>> attachmentsInfo = AttachmentServiceHelper.getAttachments(entity, pkIds, "attachmentpanel", false);
                if (!CollectionUtils.isEmpty(attachmentsInfo)) {
                    attachments.putAll(attachmentsInfo);
                }
            }
        } else {
            // 来自表单，使用传入的附件信息
            DynamicObject billDy = billDys[0];
            long billId = billDy.getLong("id");
            if (WTCCollections.isNotEmpty(billAttachments)) {
                // The key is the long id as a string, and the lookup below uses
                // getPkValue().toString(), so the two match when the primary key is that same id.
                attachments.put(String.valueOf(billId), billAttachments);
            }
        }
        for (DynamicObject billDy : billDys) {
            BillCheckResult result = BillCheckResult.success();
            List<Map<String, Object>> attachmentFiles = attachments.get(billDy.getPkValue().toString());
            // A bill with no attachment list skips the format checks and gets
            // verifyAttachmentFile's result for an empty size list directly.
            if (attachmentFiles == null) {
                // 没有附件时仍需校验附件要求
                resultMap.put(billDy.getLong("id"), otApplyBillAssemblyResultService.verifyAttachmentFile(billDy, Collections.emptyList()));
            } else {
                List<BigDecimal> info = Lists.newArrayListWithExpectedSize(attachmentFiles.size());
                // The supported extensions come from the bill system parameters. An empty setting
                // leaves formatSet empty, and an empty set accepts every extension.
                BillSystemParam billSystemParam =  SystemParamQueryUtil.getBillSystemParam();
                String attachmentFormat = billSystemParam.getAttachmentFormat();
                // 获取支持的附件类型，统一转为小写
                Set<String> formatSet = new HashSet<>(16);
                if (HRStringUtils.isNotEmpty(attachmentFormat)) {
                    // Example: "PDF,jpg,,png" yields pdf, jpg and png; the empty item is dropped.
                    String[] formatArr = attachmentFormat.split(",");
                    for (String type : formatArr) {
                        if (HRStringUtils.isNotEmpty(type)) {
                            formatSet.add(type.toLowerCase(Locale.ROOT));
                        }
                    }
                }
                for (Map<String, Object> stringObjectMap : attachmentFiles) {
                    Object size = stringObjectMap.get("size");
                    // 文件大小以M为单位
                    BigDecimal fileSize = BigDecimal.valueOf(Long.parseLong(size.toString()))
                            .divide(BigDecimal.valueOf(1024 * 1024), 2, RoundingMode.HALF_UP);
                    info.add(fileSize);
                    // 支持的附件格式
                    String name = (String) stringObjectMap.getOrDefault("name", "");
                    // The extension is everything after the last dot, so "a.tar.GZ" gives "GZ",
                    // checked as "gz". A name without a dot gives the whole name, and a missing
                    // name gives an empty extension.
                    String type = name.substring(name.lastIndexOf(".") + 1);
                    if (!CollectionUtils.isEmpty(formatSet)
                            && !formatSet.contains(type.toLowerCase(Locale.ROOT))) {
                        String tip = ResManager.loadKDString("系统参数不支持{0}拓展名文件。", "OTBillVerifyAllHelper_0",
                                "wtc-wtom-business", new Object[]{});
                        String tipInfo = MessageFormat.format(tip, type);
                        // Each file with an unsupported extension adds its own failure with code
                        // -1, so a bill with two such files merges two failures.
                        BillCheckResult fail = BillCheckResult.fail(-1, tipInfo,
                                OTCheckTypeEnum.ATTACHMENT.getCheckType());
                        result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, fail);
                    }
                }
                // The size list is checked against the bill's attachment rules. Its result is
                // merged only when it fails, so a passing check leaves the format result as it is.
                BillCheckResult billCheckResult = otApplyBillAssemblyResultService.verifyAttachmentFile(billDy, info);
                if (!billCheckResult.isVerifyResult()) {
                    result = OTApplyBillAssemblyResultService.mergeBillCheckResult(result, billCheckResult);
                }
                resultMap.put(billDy.getLong("id"), result);
            }
        }
        return resultMap;
    }

    /**
     * Maps each bill's applytyperadio to the entity that holds its attachments, OTHER to
     * wtom_overtimeapplybill and SELF to wtom_otbillself, in first-seen order; other values add
     * nothing.
     */
    private Set<String> getEntityByOtBillDy() {
        Set<String> needQueryAttachmentEntity = Sets.newLinkedHashSetWithExpectedSize(2);
        for (DynamicObject billDy : billDys) {
            // Once both entities are found, no further bill can add one, so the loop stops early.
            if (needQueryAttachmentEntity.size() == 2) {
                break;
            }
            String applyType = billDy.getString("applytyperadio");
            if (BillApplyTypeEnum.OTHER.getCode().equals(applyType)) {
                needQueryAttachmentEntity.add("wtom_overtimeapplybill");
            } else if (BillApplyTypeEnum.SELF.getCode().equals(applyType)) {
                needQueryAttachmentEntity.add("wtom_otbillself");
            }
        }
        return needQueryAttachmentEntity;
    }

}
