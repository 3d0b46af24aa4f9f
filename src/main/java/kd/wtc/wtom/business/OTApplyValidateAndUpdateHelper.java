/*
 * Fills in, checks and writes back the derived fields of overtime application bills before they
 * are saved, working on arrays of bill DynamicObjects in place. Each bill holds either an
 * "scentry" or an "sdentry" collection, chosen by "otapplytype". Duty dates, overtime time
 * buckets, applied durations and compensation modes are computed per entry through OTBillHelper,
 * and duty dates are then rolled up into the bill's start and end dates. Almost every method first
 * looks up the bill id in the OtUnUsedInfo map, skipping whole bills marked as not needing a check
 * and skipping the listed entry indexes. initId must run before that lookup is meaningful for new
 * bills, because unsaved bills carry id 0.
 */
package kd.wtc.wtom.business;

import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtom.business.sdk.OTApplyHelper;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OtUnUsedInfo;

/**
 * <p> 加班申请，check 与更新服务的帮助类<br>
 */
public class OTApplyValidateAndUpdateHelper {
    private static final Log LOG = LogFactory.getLog(BillUnifyService.class);

    /**
     * Duty dates must be written into the entries before updateMaxAndMinDutyDateToBill runs, since
     * that roll-up reads them back. Bills whose type is neither SC nor SD are left untouched here
     * and are also skipped by the roll-up.
     */
    public static void updateDutyInfo(DynamicObject[] dataEntities, OTBillHelper otBillHelper,
                                      Map<Long, OtUnUsedInfo> unCheckInfoMap) {

        // 按加班申请类型填充对应分录的工作日信息，并清空另一类型的分录
        for (DynamicObject dataEntity : dataEntities) {
            // Only the collection that matches the type keeps its rows; the other collection is
            // emptied so a bill never carries both kinds of entries.
            String applyType = dataEntity.getString("otapplytype");

            if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
                setDataToScDy(dataEntity, otBillHelper, unCheckInfoMap);
                dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode()).clear();
            } else if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
                setDataToSdDy(dataEntity, otBillHelper, unCheckInfoMap);
                dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode()).clear();
            }
        }
        updateMaxAndMinDutyDateToBill(dataEntities);
    }

    /**
     * Returns one BillCheckResult per checked bill id; bills skipped through the unused-info map
     * get no key in the map. On failure, field values are left as entered and the failure is
     * merged into that bill's result rather than thrown. isBatch turns mismatches into silent
     * defaults or EMPTY instead of failures.
     */
    public static Map<Long, BillCheckResult> updateCompensateNew(DynamicObject[] dataEntities,
                                                                 OTBillHelper otBillHelper,
                                                                 boolean needCheckEmpChoice,
                                                                 boolean isBatch,
                                                                 Map<Long, OtUnUsedInfo> unCheckInfoMap) {

        // First pass: gathers date-range match requests for every checked, non-cancelled entry so
        // that rule conditions can be matched in one batched call instead of once per entry.
        List<RuleConditionBillDateRangeDto> dateRangeDtos = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            long billId = dataEntity.getLong("id");
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
            if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
                continue;
            }
            // An empty list means every entry index is checked; indexes listed here are neither
            // matched nor updated.
            List<Integer> uncheckIndex = otUnUsedInfo != null && !CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? otUnUsedInfo.getUnCheckIndex() : Collections.emptyList();
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(dataEntity);
            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
            for (int i = 0; i < entry.size(); i++) {
                if (uncheckIndex.contains(i)) {
                    continue;
                }
                // Entries for which the "cancelstatus" field is true are left out of matching, and
                // the second pass skips the same entries, so the retrievals cover exactly the
                // entries later asked about.
                if ( !OTApplyUtil.isFieldExpected(entry.get(i), "cancelstatus",true)) {
                    otBillHelper.otApplyBillAssemblyResultService.collectMatchData(dataEntity,i, 2,dateRangeDtos);
                }
            }
        }

        // These retrievals are handed to getCompensateTypeDefIdNew and getCompensateIsEmpChoseNew
        // below, which read the rule results for each bill and entry index from them.
        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
        Map<Long, BillCheckResult> resultMap = new HashMap<>(16);

        // Row-numbered messages are used for multi-row styles; the single-style variants drop the
        // row number because only one entry is shown.
        final String tip = ResManager.loadKDString("分录{0}行：补偿方式不匹配，请检查后再操作。", "OTApplyValidateAndUpdateHelper_0", "wtc-wtom-business");
        final String tipEmpty = ResManager.loadKDString("分录{0}行：当补偿方式为员工自选时，补偿方式不可为空。", "OTApplyValidateAndUpdateHelper_1", "wtc-wtom-business");
        final String tipSingle = ResManager.loadKDString("补偿方式不匹配，请检查后再操作。", "OTApplyValidateAndUpdateHelper_2", "wtc-wtom-business");
        final String tipEmptySingle = ResManager.loadKDString("当补偿方式为员工自选时，补偿方式不可为空。", "OTApplyValidateAndUpdateHelper_3", "wtc-wtom-business");

        // SDK callers may supply their own compensation mode, which is then checked instead of
        // overwritten.
        boolean isFromSdk = otBillHelper.getUnifyBillApplyAttr() != null
                && BillSourceTypeEnum.SDK == otBillHelper.getUnifyBillApplyAttr().getSourceType();

        // Collects every compensation id assigned in this pass so the matching base-data records
        // can be loaded in one query afterwards.
        Set<Long> compensateTypeSet = new HashSet<>(dataEntities.length * 2);
        for (DynamicObject dataEntity : dataEntities) {
            boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(dataEntity);
            long billId = dataEntity.getLong("id");
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
            if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
                continue;
            }
            List<Integer> uncheckIndex = otUnUsedInfo != null && !CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? otUnUsedInfo.getUnCheckIndex() : Collections.emptyList();
            BillCheckResult billCheckResult = BillCheckResult.success();
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(dataEntity);
            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
            String compensateName = entryInfo.get("COMPENSATE_NAME");
            for (int i = 0; i < entry.size(); i++) {
                if (uncheckIndex.contains(i)) {
                    // 无需校验的分录跳过
                    continue;
                }
                if (OTApplyUtil.isFieldExpected(entry.get(i),"cancelstatus",true)) {
                    continue;
                }

                DynamicObject entryDy = entry.get(i);
                // The first element of this list is treated as the default mode; the whole list is
                // the set of allowed modes when the employee may choose.
                List<Long> compensateTypeDefList = otBillHelper.getCompensateTypeDefIdNew(dataEntity, i,ruleConditionRetrievals);
                // No rule match: the stored id is cleared, and in batch mode the field gets the
                // EMPTY mode so the row still has a value.
                if (CollectionUtils.isEmpty(compensateTypeDefList)) {
                    entryDy.set(compensateName + "_" + "id", null);
                    if (isBatch) {
                        entryDy.set(compensateName, OtCompentEnum.EMPTY.getPkId());
                        compensateTypeSet.add(OtCompentEnum.EMPTY.getPkId());
                    }
                    continue;
                }

                Boolean isChoseByEmp = otBillHelper.getCompensateIsEmpChoseNew(dataEntity, i,ruleConditionRetrievals);
                // A missing answer is treated as "not chosen by the employee", so the rule default
                // applies.
                isChoseByEmp = isChoseByEmp == null ? Boolean.FALSE : isChoseByEmp;

                // A value of 0 means no compensation mode is filled in on the entry.
                long oriCompenId = WTCDynamicObjectUtils.getBaseDataId(entryDy, compensateName);
                long defaultCompen = compensateTypeDefList.get(0);
                if (!isChoseByEmp) {
                    // Example: an SDK bill whose entry holds mode 5 while the rule default is 7
                    // fails with the row message for index i plus one; with no mode filled in, 7
                    // is written instead.
                    if (isFromSdk && oriCompenId != 0) {
                        if (oriCompenId != defaultCompen) {
                            //SDK 来源已填补偿方式时，补偿方式需要与规则匹配的默认值一致
                            String msg = openSingleStyle ? tipSingle : MessageFormat.format(tip, i + 1);
                            BillCheckResult fail = BillCheckResult.fail(i, msg, OTCheckTypeEnum.COMPENSATION.getCheckType());
                            billCheckResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(billCheckResult, fail);
                        }
                    } else {
                        entryDy.set(compensateName + "_" + "id", defaultCompen);
                        entryDy.set(compensateName, defaultCompen);
                        compensateTypeSet.add(defaultCompen);
                    }
                } else if (needCheckEmpChoice) {
                    if (oriCompenId == 0) {
                        String msg = openSingleStyle ? tipEmptySingle : MessageFormat.format(tipEmpty, i + 1);
                        BillCheckResult fail = BillCheckResult.fail(i, msg, OTCheckTypeEnum.COMPENSATION.getCheckType());
                        billCheckResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(billCheckResult, fail);
                    } else if (!compensateTypeDefList.contains(oriCompenId)) {
                        //补偿方式不匹配时，批量取规则计算后的默认值，否则记录校验失败
                        if (isBatch) {
                            entryDy.set(compensateName + "_" + "id", defaultCompen);
                            entryDy.set(compensateName, defaultCompen);
                            compensateTypeSet.add(defaultCompen);
                        } else {
                            String msg = openSingleStyle ? tipSingle : MessageFormat.format(tip, i + 1);
                            BillCheckResult fail = BillCheckResult.fail(i, msg, OTCheckTypeEnum.COMPENSATION.getCheckType());
                            billCheckResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(billCheckResult, fail);
                        }
                    }
                }
            }
            // Written even when every entry was skipped, so each checked bill has a result,
            // success by default.
            resultMap.put(dataEntity.getLong("id"), billCheckResult);
        }

        // Third pass: replaces plain Long ids written above with the loaded "wtbd_otcompenmode"
        // records. It walks every bill and entry, including skipped ones, but only ids present in
        // the loaded map are swapped; others stay as they were.
        Map<Long, DynamicObject> dyById = BillCommonService.getInstance().getDyById(compensateTypeSet, "wtbd_otcompenmode");
        Arrays.stream(dataEntities).forEach(entity -> {
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(entity);
            DynamicObjectCollection entry = entity.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
            String compensateName = entryInfo.get("COMPENSATE_NAME");
            entry.forEach(entryDy -> {
                Object compensateObj = entryDy.get(compensateName);
                long compensateId = 0;
                // The field may hold a raw id set in the pass above or an already loaded base-data
                // object; both forms are reduced to an id for the lookup.
                if (compensateObj instanceof Long) {
                    compensateId = (long) compensateObj;
                } else if (compensateObj instanceof DynamicObject) {
                    compensateId = ((DynamicObject) compensateObj).getLong("id");
                }
                if (compensateId != 0 && dyById.containsKey(compensateId)) {
                    entryDy.set(compensateName, dyById.get(compensateId));
                }
            });
        });
        return resultMap;
    }

    /**
     * Same as updateCompensateNew with isBatch false, so mismatches are recorded as failures
     * rather than replaced with defaults.
     */
    public static Map<Long, BillCheckResult> updateCompensate(DynamicObject[] dataEntities,
                                                              OTBillHelper otBillHelper,
                                                              boolean needCheckEmpChoice,
                                                              Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        return updateCompensateNew(dataEntities, otBillHelper,needCheckEmpChoice,false,unCheckInfoMap);
    }

    /**
     * Writes the matched duty date into "dutydate" for each checked SC entry. Unlike the SD
     * variant, cancelled entries are not skipped, and a failed match aborts the whole operation
     * with a KDBizException rather than a per-bill result.
     */
    public static void setDataToScDy(DynamicObject dataEntity, OTBillHelper otBillHelper,
                                     Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        long billId = dataEntity.getLong("id");
        OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
        if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
            return;
        }
        List<Integer> uncheckIndex = otUnUsedInfo != null && !CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? otUnUsedInfo.getUnCheckIndex() : Collections.emptyList();
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("scentry");
        for (int i = 0; i < entry.size(); i++) {
            if (!uncheckIndex.contains(i)) {
                DynamicObject entryDy = entry.get(i);

                BillCheckResult dutyDate = otBillHelper.getDutyDate(dataEntity, i);
                if (!dutyDate.isVerifyResult()) {
                    throw new KDBizException("error in match duty data");
                }
                entryDy.set("dutydate", dutyDate.getData());
            }
        }
    }

    /**
     * For each checked, non-cancelled SD entry, stores the duty date, recomputes the applied
     * duration in seconds into "intottime" when needed, and refreshes its text form in "ottime".
     * Returns without changes when no helper is given.
     */
    private static void setDataToSdDy(DynamicObject dataEntity, OTBillHelper otBillHelper,
                                      Map<Long, OtUnUsedInfo> unCheckInfoMap) {
        long billId = dataEntity.getLong("id");
        OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
        if (otBillHelper == null) {
            return;
        }
        if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
            return;
        }
        boolean isFromSdk = otBillHelper.getUnifyBillApplyAttr() != null
                && BillSourceTypeEnum.SDK == otBillHelper.getUnifyBillApplyAttr().getSourceType();
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("sdentry");
        List<Integer> uncheckIndex = otUnUsedInfo != null && !CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? otUnUsedInfo.getUnCheckIndex() : Collections.emptyList();
        for (int i = 0; i < entry.size(); i++) {
            if (!uncheckIndex.contains(i)) {
                if (OTApplyUtil.isFieldExpected(entry.get(i),"cancelstatus",true)) {
                    continue;
                }
                DynamicObject entryDy = entry.get(i);
                // Read before the duration is computed because getIntSdTime uses this start and
                // end pair.
                Date startTime = entryDy.getDate("otstartdate");
                Date endTime = entryDy.getDate("otenddate");

                // 获取工作日
                BillCheckResult dutyDate = otBillHelper.getDutyDate(dataEntity, i);
                if (!dutyDate.isVerifyResult()) {
                    throw new KDBizException("error in match dutyDate");
                }
                entryDy.set("otdutydate", dutyDate.getData());

                // 计算申请时长
                boolean needChangeApplyTime = !isFromSdk
                        || entryDy.get("intottime") == null
                        || entryDy.getInt("intottime") == 0;
                if (needChangeApplyTime) {
                    // The duration comes from OTApplyHelper, which combines the entry, the duty
                    // shift range for this index, the raw start-to-end seconds and an extension
                    // plugin proxy created for OtApplyTimeExtPlugin.
                    final OTApplyHelper sdkHelper = new OTApplyHelper();
                    WTCPluginProxy<OtApplyTimeExtPlugin> plugin = WTCPluginProxyFactory.create(OtApplyTimeExtPlugin.class, "kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin");
                    int applyTimeProxyResult = sdkHelper.getApplyTimeProxyResult(dataEntity, entryDy, i,
                            otBillHelper.getDutyShiftsRange(dataEntity, i),
                            OTBillHelper.getIntSdTime(startTime, endTime),
                                    plugin);
                    entryDy.set("intottime", applyTimeProxyResult);
                }

                // An empty text is stored when no duration is present, so an old text never
                // outlives a cleared duration.
                String otTime = "";
                if (entryDy.get("intottime") != null) {
                    otTime = OTBillHelper.getTimeBySec(entryDy.getInt("intottime"));
                }

                // 计算申请时长(文本)
                entryDy.set("ottime", otTime);
            }
        }
    }

    /**
     * Only SC bills get time buckets; SD bills pass through unchanged. Cancelled SC entries are
     * not skipped here. containAllOperatingDy is passed straight to getEntryOtBucket.
     */
    public static void updateOtBucket(DynamicObject[] dataEntities, OTBillHelper otBillHelper,
                                      Map<Long, OtUnUsedInfo> unCheckInfoMap, boolean containAllOperatingDy) {
        for (DynamicObject dataEntity : dataEntities) {
            long billId = dataEntity.getLong("id");
            OtUnUsedInfo otUnUsedInfo = unCheckInfoMap.get(billId);
            if (otUnUsedInfo != null && !otUnUsedInfo.isNeedCheck()) {
                continue;
            }
            List<Integer> uncheckIndex = otUnUsedInfo != null && !CollectionUtils.isEmpty(otUnUsedInfo.getUnCheckIndex()) ? otUnUsedInfo.getUnCheckIndex() : Collections.emptyList();
            String applyType = dataEntity.getString("otapplytype");

            if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
                DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("scentry");
                for (int i = 0; i < entry.size(); i++) {
                    if (!uncheckIndex.contains(i)) {
                        DynamicObject entryDy = entry.get(i);

                        BillCheckResult entryOtBucket = otBillHelper.getEntryOtBucket(dataEntity, i, containAllOperatingDy);
                        updateEntryOtBucket(entryDy, entryOtBucket);
                    }
                }
            }
        }
    }

    /**
     * A successful result with no bucket clears both bucket times; a bucket converts its
     * LocalDateTime start and end to Date. A failed result aborts with a KDBizException after
     * logging, so callers get no partial result for the entry.
     */
    public static void updateEntryOtBucket(DynamicObject entryDy, BillCheckResult entryOtBucket) {
        if (entryOtBucket.isVerifyResult()) {
            OtTimeBucket otTimeBucket = (OtTimeBucket) entryOtBucket.getData();
            if (otTimeBucket == null) {
                entryDy.set("otdstarttime", null);
                entryDy.set("otdendtime", null);
                return;
            }
            LocalDateTime startTime = otTimeBucket.getStartTime();
            LocalDateTime endTime = otTimeBucket.getEndTime();
            Date startDate = HRDateTimeUtils.localDateTime2Date(startTime);
            Date endDate = HRDateTimeUtils.localDateTime2Date(endTime);
            entryDy.set("otdstarttime", startDate);
            entryDy.set("otdendtime", endDate);
        } else {
            OtTimeBucket otTimeBucket = (OtTimeBucket) entryOtBucket.getData();
            LOG.warn("OtApplyAllValidator_updateEntryOtBucket ", otTimeBucket);
            throw new KDBizException("error in match updateOtBucket");
        }
    }

    /**
     * Sets the bill "startdate" to the earliest and "enddate" to the latest non-null duty date
     * among its entries. applyType must not be null here since equals is called on it.
     */
    public static void updateMaxAndMinDutyDateToBill(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            // maxDate starts from the getMinEndDate bound and minDate from the getMaxEndDate
            // bound, so the first real duty date replaces both; if no entry has a duty date, the
            // bill keeps these starting values.
            Date maxDate = WTCHisServiceHelper.getMinEndDate();
            Date minDate = WTCHisServiceHelper.getMaxEndDate();
            String applyType = dataEntity.getString("otapplytype");
            String entryName = null;
            String dutyDateName = null;
            // SD entries keep the duty date in "otdutydate", SC entries in "dutydate"; any other
            // type leaves entryName null and the bill is skipped.
            if (
                    applyType.equals(OtApplyTypeEnum.OT_SD.getNum())) {
                entryName = "sdentry";
                dutyDateName = "otdutydate";
            } else if (applyType.equals(OtApplyTypeEnum.OT_SC.getNum())) {
                entryName = "scentry";
                dutyDateName = "dutydate";
            }
            if (HRStringUtils.isEmpty(entryName)) {
                continue;
            }
            DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(entryName);
            for (DynamicObject entryDy : entry) {
                Date dutyDay = entryDy.getDate(dutyDateName);
                if (dutyDay == null) {
                    continue;
                }
                // Example: duty days 3, 1 and 5 give maxDate 5 and minDate 1; the inclusive
                // comparisons mean equal dates also replace, which does not change the result.
                if (dutyDay.getTime() >= maxDate.getTime()) {
                    maxDate = dutyDay;
                }
                if (dutyDay.getTime() <= minDate.getTime()) {
                    minDate = dutyDay;
                }
            }
            // 单据层写入数据
            dataEntity.set("startdate", minDate);
            // Written even when the entry collection is empty, in which case the starting bounds
            // are stored.
            dataEntity.set("enddate", maxDate);
        }
    }

    /**
     * Assigns generated ids to bills and their SC and SD entries that still have id 0, keeping
     * existing ids.
     */
    public static void initId(DynamicObject[] dataEntities) {
        // Starts with one id per bill, then adds one per entry. Example: two bills with 3 SC rows
        // and 1 SD row respectively need 2 + 3 + 1 = 6 ids.
        int idNum = dataEntities.length;
        for (DynamicObject dataEntity : dataEntities) {
            DynamicObjectCollection scEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            DynamicObjectCollection sdEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            int scEntryNum = scEntry == null ? 0 : scEntry.size();
            int sdEntryNum = sdEntry == null ? 0 : sdEntry.size();
            idNum = idNum + scEntryNum + sdEntryNum;
        }

        // 批量生成单据及分录的ID
        long[] newPkIds = ORM.create().genLongIds("wtom_overtimeapplybill", idNum);

        // idIndex advances only when an id is used, so ids are handed out in order of bill, then
        // its SC rows, then its SD rows; ids reserved for rows that already had one stay unused.
        int idIndex = 0;
        for (DynamicObject dataEntity : dataEntities) {
            long pkId = dataEntity.getLong("id");
            if (pkId == 0) {
                dataEntity.set("id", newPkIds[idIndex]);
                idIndex++;
            }

            DynamicObjectCollection scEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (DynamicObject scDy : scEntry) {
                long scPkId = scDy.getLong("id");
                if (scPkId == 0) {
                    scDy.set("id", newPkIds[idIndex]);
                    idIndex++;
                }
            }

            DynamicObjectCollection sdEntry = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            for (DynamicObject sdDy : sdEntry) {
                long sdPkId = sdDy.getLong("id");
                if (sdPkId == 0) {
                    sdDy.set("id", newPkIds[idIndex]);
                    idIndex++;
                }
            }
        }
    }

    /**
     * 修改申请时间，秒级进为0
     *
     * @param dataEntities 单据
     */
    public static void updateTimeToZeroSec(DynamicObject[] dataEntities) {
        // Only SD bills are changed; SC entries keep their times as entered.
        for (DynamicObject dataEntity : dataEntities) {
            String applyType = dataEntity.getString("otapplytype");

            if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
                DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("sdentry");
                for (DynamicObject entryDy : entry) {
                    // 开始、结束时间的秒置为0
                    entryDy.set("otstartdate", WTCDateUtils.getDayStartSec(entryDy.getDate("otstartdate")));
                    entryDy.set("otenddate", WTCDateUtils.getDayStartSec(entryDy.getDate("otenddate")));
                }
            }
        }
    }
}
