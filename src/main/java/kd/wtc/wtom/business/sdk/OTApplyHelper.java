/*
 * Runs the overtime apply bill operations exposed to SDK callers. It computes applied overtime
 * seconds for OT_SD entries, fills time buckets for OT_SC entries, validates whole bills, and
 * resolves duty dates and overtime rules for standalone queries. The bill-level methods share one
 * flow: copy each caller bill into a fresh instance keyed by id, run required-field and base-data
 * checks on the copies, run per-entry checks on the bills that passed, write back only chosen
 * fields to the caller's originals, and turn per-bill BillCheckResult maps into SDK result
 * objects. The duty-date and rule methods build request lists that line up by index with the
 * caller's queries, fill them through the shift, plan and rule services, and map results back by
 * that same index, so list order must be kept throughout.
 */
package kd.wtc.wtom.business.sdk;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.sdk.wtc.wtbs.business.bill.BillValidateErrorInfo;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;
import kd.sdk.wtc.wtom.business.applytime.OnCalOtApplyTimeEventArgs;
import kd.sdk.wtc.wtom.business.applytime.OnSetOtApplyTimeQuery;
import kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin;
import kd.sdk.wtc.wtom.business.common.OtRuleCalInfo;
import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateResult;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.shift.ShiftConvertUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.common.BillSetCommonService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.bill.BillCommonKDString;
import kd.wtc.wtbs.common.enums.AttFileScheduleConfig;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.model.billservice.BillSetSpiltRangeQuery;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples.Tuple2;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.OTApplyValidateAndUpdateHelper;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.OTValidateService;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * @Description 加班申请单sdk帮助类
 */
public class OTApplyHelper {
    /**
     * Header fields that every bill must have. They are passed first to both checkBillMustInput
     * calls in baseInputCheck. The static set is shared by all instances of this helper.
     */
    private static Set<String> OTAPPLYTIME_PROP = ImmutableSetUtil.of("attfile","otapplytype");

    /**
     * Entry fields required on OT_SD entries. They are passed as the last field set to
     * checkBillMustInput.
     */
    private static Set<String> OTAPPLYTIME_SD_PROP = ImmutableSetUtil.of("otstartdate", "otenddate");

    /**
     * Entry fields required on OT_SC entries. They are passed as the field set before the OT_SD
     * set in checkBillMustInput.
     */
    private static Set<String> OTAPPLYTIME_SC_PROP = ImmutableSetUtil.of("otdate", "otdtime");

    /**
     * Returns one result per distinct bill id, in the copy map's iteration order, which need not
     * match input order. A null or empty input gives an empty list. Each result carries the
     * caller's original object, and only "intottime" is written back onto its OT_SD entries.
     */
    public List<BillUnifyResult> getOtApplyTime(List<DynamicObject> otBillDyns) {
        if (WTCCollections.isEmpty(otBillDyns)) {
            return Collections.emptyList();
        }
        // 为防止重复修改入参，将入参的对象copy成新的实例，以便需要时重新使用
        List<DynamicObject> newDyList = new ArrayList<>(16);
        // Two input bills with the same non-zero id map to one key, so only the later one is
        // checked and returned. Bills with id 0 each get a new generated id, so none of them
        // collide.
        Map<Long, Tuple2<DynamicObject, DynamicObject>> idAndDy = copyOtBillDy(otBillDyns);
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDyEntry : idAndDy.entrySet()) {
            newDyList.add(idAndDyEntry.getValue().item2);
        }
        // baseInputCheck forces otapplytype to the OT_SD number on every copy, so the per-entry
        // type guard below passes for every bill checked here.
        Map<Long, BillCheckResult> resultMap = this.baseInputCheck(newDyList, OtApplyTypeEnum.OT_SD);
        // Only bills with no failing input result go on to the entry checks. Bills that failed
        // keep their input-check result in resultMap and are reported without entry checks.
        List<DynamicObject> afterMustInput = this.filterByFailDy(resultMap, newDyList);
        // 业务校验需要的数据准备
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr("wtam", "wtom_overtimeapplybill", "attfilebasef7");
        unifyBillApplyAttr.setOpKey("save");
        unifyBillApplyAttr.setEntityNumber("wtom_overtimeapplybill");
        // The helper is built from all copies, including bills that failed input checks. Only
        // bills in afterMustInput are passed to it below.
        OTBillHelper otBillHelper = new OTBillHelper(newDyList.toArray(new DynamicObject[0]), unifyBillApplyAttr);
        Map<Long, BillCheckResult> bizResult = new HashMap<>(16);
        // 选班校验
        WTCPluginProxy<OtApplyTimeExtPlugin> plugin = WTCPluginProxyFactory.create(OtApplyTimeExtPlugin.class, "kd.sdk.wtc.wtom.business.applytime.OtApplyTimeExtPlugin");
        for (DynamicObject otBillDy : afterMustInput) {
            // Each bill starts as a success. Every failing entry check is merged into it, so one
            // bill can report failures from several entries, keyed by entry index.
            BillCheckResult checkResult = BillCheckResult.success();
            long billId = otBillDy.getLong("id");
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(otBillDy);
            // getEntryInfo picks the entry collection for the bill and returns its name under the
            // key ENTRY_NAME.
            DynamicObjectCollection dyColl = otBillDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
            for (int index = 0; index < dyColl.size(); index++) {
                DynamicObject entryDy = dyColl.get(index);
                Date startTime = entryDy.getDate("otstartdate");
                Date endTime = entryDy.getDate("otenddate");
                // Entries whose cancelstatus is true are skipped entirely. They get no checks and
                // keep whatever intottime they already had.
                if (OTApplyUtil.isFieldExpected(entryDy, "cancelstatus", true)) {
                    continue;
                }
                // OVER24INONEBILL runs first. If it fails, the entry gets no duration and the
                // remaining checks for that entry are skipped.
                BillCheckResult billCheckResult = otBillHelper.checkEntry(OTCheckTypeEnum.OVER24INONEBILL, otBillDy, index);
                if (!billCheckResult.isVerifyResult()) {
                    checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult, billCheckResult);
                } else {
                    String otApplyType = otBillDy.getString("otapplytype");
                    if (!OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
                        continue;
                    }
                    // LARGERTIME and then INSHIF run in order, and each failure ends the work on
                    // that entry. So intottime is written only when all three checks pass.
                    BillCheckResult billCheckResultTimeLarger = otBillHelper.checkEntry(OTCheckTypeEnum.LARGERTIME, otBillDy, index);
                    if (!billCheckResultTimeLarger.isVerifyResult()) {
                        checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult, billCheckResultTimeLarger);
                        continue;
                    }
                    BillCheckResult inShiftResult = otBillHelper.checkEntry(OTCheckTypeEnum.INSHIF, otBillDy, index);
                    if (!inShiftResult.isVerifyResult()) {
                        checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult, inShiftResult);
                        continue;
                    }
                    // 根据时间获取加班时长
                    int applyTimeProxyResult = getApplyTimeProxyResult(otBillDy, entryDy, index,
                            otBillHelper.getDutyShiftsRange(otBillDy, index),
                            OTBillHelper.getIntSdTime(startTime, endTime), plugin);
                    // The duration is set on the copy. reWriteDyApplyTime later moves only this
                    // field onto the original entry.
                    entryDy.set("intottime", applyTimeProxyResult);
                }
            }
            bizResult.put(billId, checkResult);
        }
        // For any bill that reached the entry checks, its entry-check result replaces the
        // input-check result stored under the same id.
        resultMap.putAll(bizResult);
        // 将校验之后生成的对象赋值到原对象
        this.reWriteDyApplyTime(idAndDy);
        // 将校验结果转为sdk标准输出
        return this.convertOtResult2CommonResult(idAndDy, resultMap);
    }

    /**
     * synVal is called with the copy first and the original second, naming only "intottime" and
     * the OT_SD entry collection. Other values changed on the copy during checking, such as the
     * forced otapplytype, are not among the named fields.
     */
    private void reWriteDyApplyTime(Map<Long, Tuple2<DynamicObject, DynamicObject>> idAndDy) {
        if (WTCCollections.isEmpty(idAndDy)) {
            return;
        }
        BillCommonService instance = BillCommonService.getInstance();
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDys : idAndDy.entrySet()) {
            DynamicObject oriDy = idAndDys.getValue().item1;
            DynamicObject newDy = idAndDys.getValue().item2;
            instance.synVal(newDy, oriDy, Collections.emptySet(), Sets.newHashSet("intottime"), OtApplyTypeEnum.OT_SD.getCode());
        }
    }

    /**
     * Follows the same copy, check, write-back and convert flow as getOtApplyTime, but for OT_SC
     * entries. Instead of a duration, it fills each entry's start and end bucket times. An empty
     * or null input returns an empty list.
     */
    public List<BillUnifyResult> getOtTimeBucket(List<DynamicObject> otBillDyns) {
        if (WTCCollections.isEmpty(otBillDyns)) {
            return Collections.emptyList();
        }
        // 为防止重复修改入参，将入参的对象copy成新的实例，以便需要时重新使用
        List<DynamicObject> newDyList = new ArrayList<>(16);
        Map<Long, Tuple2<DynamicObject, DynamicObject>> idAndDy = copyOtBillDy(otBillDyns);
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDyEntry : idAndDy.entrySet()) {
            newDyList.add(idAndDyEntry.getValue().item2);
        }
        Map<Long, BillCheckResult> resultMap = this.baseInputCheck(newDyList, OtApplyTypeEnum.OT_SC);
        List<DynamicObject> afterMustInput = this.filterByFailDy(resultMap, newDyList);
        for (DynamicObject dynamicObject : afterMustInput) {
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (DynamicObject entryDy : entryColl) {
                // Every OT_SC entry, including cancelled ones, takes its otdate as its dutydate.
                // The helper built next therefore sees otdate as the duty date.
                entryDy.set("dutydate", entryDy.getDate("otdate"));
            }
        }
        // 更新最值变更信息
        OTApplyValidateAndUpdateHelper.updateMaxAndMinDutyDateToBill(afterMustInput.toArray(new DynamicObject[0]));
        // 业务校验需要的数据准备
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr("wtam", "wtom_overtimeapplybill", "attfilebasef7");
        unifyBillApplyAttr.setOpKey("save");
        unifyBillApplyAttr.setEntityNumber("wtom_overtimeapplybill");
        // The helper is built after the dutydate assignment, so its shift lookups use the updated
        // copies.
        OTBillHelper otBillHelper = new OTBillHelper(newDyList.toArray(new DynamicObject[0]), unifyBillApplyAttr);
        Map<Long, BillCheckResult> bizResult = new HashMap<>(16);
        // 选班校验
        for (DynamicObject otBillDy : afterMustInput) {
            BillCheckResult checkResult = BillCheckResult.success();
            long billId = otBillDy.getLong("id");
            Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(otBillDy);
            DynamicObjectCollection dyColl = otBillDy.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
            for (int index = 0; index < dyColl.size(); index++) {
                DynamicObject entryDy = dyColl.get(index);
                if (OTApplyUtil.isFieldExpected(entryDy, "cancelstatus", true)) {
                    continue;
                }
                BillCheckResult billCheckResult = otBillHelper.checkEntry(OTCheckTypeEnum.OVER24INONEBILL, otBillDy, index);
                if (!billCheckResult.isVerifyResult()) {
                    checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult, billCheckResult);
                } else {
                    String otApplyType = otBillDy.getString("otapplytype");
                    if (!OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                        continue;
                    }
                    // Fetches the shift range for this entry index. It serves both the roster test
                    // below and, through the helper, the bucket calculation.
                    List<Tuple<DutyShift, Shift>> dutyShiftsRange = otBillHelper.getDutyShiftsRange(otBillDy, index);
                    // 判断加班日期是否已排班
                    Date dutyDate = entryDy.getDate("otdate");
                    // An entry whose otdate has no roster day in the range fails with a message
                    // built from the formatted date. For example, if the shifts cover only days D
                    // and D+1 and otdate is D+2, the entry fails. A null otdate counts as
                    // scheduled.
                    if (!haveShift(dutyShiftsRange, dutyDate)) {
                        String haveShiftTip = String.format(ResManager.loadKDString("%1$s未排班，无法申请。", "OTApplySdkHelper_3", "wtc-wtom-business"),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(dutyDate));
                        // The failure is keyed by the entry index and tagged with the SHIFT check
                        // type, so callers can see which row lacks a schedule.
                        BillCheckResult noShiftResult = BillCheckResult.fail(index, haveShiftTip, OTCheckTypeEnum.SHIFT.getCheckType());
                        checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult, noShiftResult);
                    } else {
                        // On success, updateEntryOtBucket writes the bucket onto the copy's entry.
                        // reWriteDyBucket later copies otdstarttime and otdendtime back to the
                        // original.
                        BillCheckResult entryOtBucket = otBillHelper.getEntryOtBucket(otBillDy, index, true);
                        if (!entryOtBucket.isVerifyResult()) {
                            checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult, entryOtBucket);
                        } else {
                            OTApplyValidateAndUpdateHelper.updateEntryOtBucket(entryDy, entryOtBucket);
                        }
                    }
                }
            }
            bizResult.put(billId, checkResult);
        }
        // 将校验之后生成的对象赋值到原对象
        resultMap.putAll(bizResult);
        this.reWriteDyBucket(idAndDy);
        return this.convertOtResult2CommonResult(idAndDy, resultMap);
    }

    /**
     * Mirrors reWriteDyApplyTime for OT_SC entries. Only otdstarttime and otdendtime are named for
     * the copy-to-original sync.
     */
    private void reWriteDyBucket(Map<Long, Tuple2<DynamicObject, DynamicObject>> idAndDy) {
        if (WTCCollections.isEmpty(idAndDy)) {
            return;
        }
        BillCommonService instance = BillCommonService.getInstance();
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDys : idAndDy.entrySet()) {
            DynamicObject oriDy = idAndDys.getValue().item1;
            DynamicObject newDy = idAndDys.getValue().item2;
            instance.synVal(newDy, oriDy, Collections.emptySet(), Sets.newHashSet("otdstarttime", "otdendtime"), OtApplyTypeEnum.OT_SC.getCode());
        }
    }

    /**
     * 将校验结果转为sdk接口出参
     */
    private List<BillUnifyResult> convertOtResult2CommonResult(Map<Long, Tuple2<DynamicObject, DynamicObject>> idAndDy, Map<Long, BillCheckResult> otBillCheckResult) {
        // A null or empty copy map gives an empty list. Otherwise there is exactly one result per
        // map entry, whether or not that bill has a check result.
        if (WTCCollections.isEmpty(idAndDy)) {
            return Collections.emptyList();
        }
        // Each result wraps the caller's original object, never the copy, so callers see only the
        // fields that were written back.
        List<BillUnifyResult> result = Lists.newArrayListWithExpectedSize(idAndDy.size());
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDys : idAndDy.entrySet()) {
            BillUnifyResult billUnifyResult = new BillUnifyResult();
            billUnifyResult.setBillDyn(idAndDys.getValue().item1);
            // Success is the default. A bill with no stored result, or with a passing one, stays
            // successful.
            billUnifyResult.setSuccess(true);
            BillCheckResult billCheckResult = otBillCheckResult.get(idAndDys.getKey());
            if (billCheckResult != null && !billCheckResult.isVerifyResult()) {
                // A TreeMap keeps the error lists sorted by entry index ascending. A key of -1,
                // which this class uses elsewhere for bill-level failures, would sort first.
                TreeMap<Integer, List<BillValidateErrorInfo>> billValidateErrorInfo = new TreeMap<>();
                for (Map.Entry<Integer, List<OtBillValidateErrorInfo>> indexAndReason : billCheckResult.getFailEnumAndReasonMap().entrySet()) {
                    List<OtBillValidateErrorInfo> reason = indexAndReason.getValue();
                    List<BillValidateErrorInfo> infos = new ArrayList<>(10);
                    // An index with a null or empty reason list still appears in the output,
                    // mapped to an empty list.
                    if (WTCCollections.isNotEmpty(reason)) {
                        for (OtBillValidateErrorInfo otBillValidateErrorInfo : reason) {
                            BillValidateErrorInfo info = new BillValidateErrorInfo();
                            info.setFailCode(otBillValidateErrorInfo.getFailCode());
                            info.setFailReasonList(otBillValidateErrorInfo.getFailReasonList());
                            infos.add(info);
                        }
                    }
                    // Only the fail code and reason list are carried over from each
                    // OtBillValidateErrorInfo into the SDK type.
                    billValidateErrorInfo.put(indexAndReason.getKey(), infos);
                }
                billUnifyResult.setSuccess(false);
                billUnifyResult.setBillValidateErrorInfo(billValidateErrorInfo);
            }
            result.add(billUnifyResult);
        }
        // Both entry types are passed to supplementOtherEntryFail whichever public method built
        // the results, so the same post-processing applies to duration and bucket calls.
        BillCommonService.getInstance().supplementOtherEntryFail(result, OtApplyTypeEnum.OT_SC.getCode());
        BillCommonService.getInstance().supplementOtherEntryFail(result, OtApplyTypeEnum.OT_SD.getCode());
        return result;
    }

    /**
     * Returns failures and results keyed by bill id. A null or empty list gives an empty immutable
     * map. It also mutates the bills it is given: it sets otapplytype and loads attendance-file
     * data.
     */
    private Map<Long, BillCheckResult> baseInputCheck(List<DynamicObject> otBillDyns, OtApplyTypeEnum otApplyTypeEnum) {
        if (WTCCollections.isEmpty(otBillDyns)) {
            return Collections.emptyMap();
        }
        // 必填检测，返回有必填字段为空的单据id和错误原因
        Map<Long, BillCheckResult> result = Maps.newHashMapWithExpectedSize(otBillDyns.size());
        for (DynamicObject otBillDyn : otBillDyns) {
            // Overwrites otapplytype on each copy with the requested type's number. The
            // required-field check and later type guards then treat every bill as that type,
            // whatever the caller set.
            otBillDyn.set("otapplytype", otApplyTypeEnum.getNum());
        }
        OTApplyBillCommonService billCommonService = new OTApplyBillCommonService();
        String emptyTip = ResManager.loadKDString("“%1$s”未填写，请检查后重试。", "OTApplySdkHelper_4", "wtc-wtom-business");
        // First pass: reports fields left empty, using the not-filled message filled with the
        // field name.
        Map<Long, BillCheckResult> emptyCheckResult = billCommonService.checkBillMustInput(otBillDyns,
                OTAPPLYTIME_PROP, OTAPPLYTIME_SC_PROP, OTAPPLYTIME_SD_PROP, emptyTip);
        // Bills that failed the empty check are dropped before base-data initialization, so
        // attendance files are loaded only for bills that have all required fields.
        List<DynamicObject> afterEmptyDy = this.filterByFailDy(emptyCheckResult, otBillDyns);
        result.putAll(emptyCheckResult);
        // 初始化基础数据、校验各个基础数据是否存在
        // 初始化人员
        BillCommonService.getInstance().initAttFileDyByAttFileBoId(afterEmptyDy);
        String baseDataErrorTip = ResManager.loadKDString("“%1$s”不存在，请检查后重试。", "OTApplySdkHelper_5", "wtc-wtom-business");
        Map<Long, BillCheckResult> illegalResult = billCommonService.checkBillMustInput(afterEmptyDy, OTAPPLYTIME_PROP,
                OTAPPLYTIME_SC_PROP, OTAPPLYTIME_SD_PROP, baseDataErrorTip);
        // The two passes cover disjoint failing bills, because the second pass sees only bills
        // that passed the first.
        result.putAll(illegalResult);
        return result;
    }

    /**
     * 根据校验结果过滤
     */
    private List<DynamicObject> filterByFailDy(Map<Long, BillCheckResult> failResult, List<DynamicObject> otBillDyns) {
        // With no results at all, the same list instance is returned, not a copy, so callers must
        // not assume it is a new list.
        if (WTCCollections.isEmpty(failResult)) {
            return otBillDyns;
        }
        Set<Long> failIds = new HashSet<>(16);
        for (Map.Entry<Long, BillCheckResult> idAndResult : failResult.entrySet()) {
            // Only entries whose result fails mark a bill for removal. Successful results stored
            // in the map do not filter anything.
            if (!idAndResult.getValue().isVerifyResult()) {
                failIds.add(idAndResult.getKey());
            }
        }
        List<DynamicObject> result = new ArrayList<>(10);
        for (DynamicObject otBillDyn : otBillDyns) {
            // Bills are matched by id. This works on copies because copyOtBillDy gives every copy
            // a non-zero id.
            if (!failIds.contains(otBillDyn.getLong("id"))) {
                result.add(otBillDyn);
            }
        }
        return result;
    }

    /**
     * 判断加班日期是否已排班
     */
    private boolean haveShift(List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date otDate) {
        // A missing otDate counts as scheduled, so no shift error is raised for an entry without a
        // date.
        if (otDate == null) {
            return true;
        }
        // A null or empty shift range means no day is rostered.
        if (WTCCollections.isEmpty(dutyShiftsRange)) {
            return false;
        }
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftsRange) {
            DutyShift item1 = dutyShiftShiftTuple.item1;
            if (item1 != null) {
                Date rosterDate = item1.getRosterDate();
                // Only calendar days are compared after toLocalDate, so time of day is ignored.
                // Tuples with a null DutyShift or a null roster date are skipped.
                if (rosterDate != null && WTCDateUtils.toLocalDate(otDate).isEqual(WTCDateUtils.toLocalDate(rosterDate))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 加班申请单验证
     *
     * @param queryOtBillDys 加班申请单
     */
    public List<OtBillValidateResult> validateOtDy(List<DynamicObject> queryOtBillDys, String appId) {
        // Returns one OtBillValidateResult per distinct bill id, wrapping the caller's original
        // object. A null or empty input returns an empty list.
        if (WTCCollections.isEmpty(queryOtBillDys)) {
            return Collections.emptyList();
        }
        // 为防止重复改动原对象参数，各个校验都用新对象
        List<DynamicObject> newDyList = new ArrayList<>(16);
        // Works on copies so the checks can change data freely. Only duty dates are copied back to
        // the originals, by copyDutyDate.
        Map<Long, Tuple2<DynamicObject, DynamicObject>> idAndDy = copyOtBillDy(queryOtBillDys);
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDyEntry : idAndDy.entrySet()) {
            newDyList.add(idAndDyEntry.getValue().item2);
        }
        // 按父单据字段同步数据
        Map<Long, DynamicObject> parentDyInfoMap = BillCommonService.getInstance().synDyByParent(newDyList,
                Lists.newArrayList(OtApplyTypeEnum.OT_SD.getCode(), OtApplyTypeEnum.OT_SC.getCode()),
                WTCBillChangeEnum.OTAPPLY.getPARENT(), "", WTCBillChangeEnum.OTAPPLY.getCancelKey());
        this.initBaseData(newDyList);
        initBaseData(newDyList);
        Map<Long, BillCheckResult> allFail = new HashMap<>(16);
        List<DynamicObject> baseCheckValidBillDys = new ArrayList<>(10);
        // Message used when the bill's attendance file does not match its parent's.
        String failCancelBoIdCheck = BillCommonKDString.cancelAttFileBoIdNotMatch();
        for (DynamicObject dynamicObject : newDyList) {
            // Looks up each bill's parent by the parent field's id. Bills that fail this check are
            // kept out of the business validation entirely.
            if (!BillCommonService.getInstance().checkCancelParentBoId(dynamicObject, parentDyInfoMap.get(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, WTCBillChangeEnum.OTAPPLY.getPARENT())))) {
                Map<Long, BillCheckResult> failInfoMap = new HashMap<>(16);
                // A parent id of 0 means no parent was chosen. That is reported as a
                // required-input failure at bill level (index -1), using the field's display name.
                // Any other mismatch is reported as an attendance-file mismatch.
                if (WTCDynamicObjectUtils.getBaseDataId(dynamicObject, WTCBillChangeEnum.OTAPPLY.getPARENT()) == 0) {
                    failInfoMap.put(dynamicObject.getLong("id"),
                            BillCheckResult.fail(-1, ResManager.loadKDString("请填写“%1$s”。", "OTApplySdkHelper_2",
                            "wtc-wtom-business", dynamicObject.getDynamicObjectType().getProperty(WTCBillChangeEnum.OTAPPLY.getPARENT()).getDisplayName()), OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                } else {
                    failInfoMap.put(dynamicObject.getLong("id"), BillCheckResult.fail(-1, failCancelBoIdCheck, OTCheckTypeEnum.CHANGE_ATTFILEBOID_NOT_MATCH.getCheckType()));
                }
                allFail.putAll(failInfoMap);
            } else {
                baseCheckValidBillDys.add(dynamicObject);
            }
        }
        // 加班业务校验
        Map<String, String> variables = new HashMap<>(16);
        variables.put("VALIDATE_BILL_SOURCE_TYPE", BillSourceTypeEnum.SDK.name());
        variables.put("OP_KEY", "save");
        OTValidateService otValidateService = new OTValidateService(baseCheckValidBillDys.toArray(new DynamicObject[0]), appId, variables);
        //统一单据
        Map<Long, BillCheckResult> failInfoMap = otValidateService.verifyEventWithUnifyBill();
        allFail.putAll(failInfoMap);
        List<OtBillValidateResult> result = Lists.newArrayListWithExpectedSize(queryOtBillDys.size());
        for (Map.Entry<Long, Tuple2<DynamicObject, DynamicObject>> idAndDyInfo : idAndDy.entrySet()) {
            OtBillValidateResult resp = new OtBillValidateResult();
            long billId = idAndDyInfo.getKey();
            BillCheckResult billCheckResult = allFail.get(billId);
            Tuple2<DynamicObject, DynamicObject> oldAndNewVal = idAndDyInfo.getValue();
            DynamicObject oldDy = oldAndNewVal.item1;
            DynamicObject newDy = oldAndNewVal.item2;
            // Copies each entry's duty date, as computed on the copy, back onto the caller's
            // original entries before they are returned.
            this.copyDutyDate(oldDy, newDy);
            resp.setOtBill(oldDy);
            // Success here means the bill has no stored result at all. Unlike the duration and
            // bucket methods, isVerifyResult is not consulted.
            resp.setSuccess(billCheckResult == null);
            if (billCheckResult != null) {
                resp.setOtBillValidateErrorInfo(billCheckResult.getFailEnumAndReasonMap());
            }
            result.add(resp);
        }
        return result;
    }

    /**
     * Copies duty dates entry by entry at matching indexes. It does nothing when either object is
     * null, the original's otapplytype is blank, either collection is empty, or the sizes differ,
     * because pairing by index needs equal counts.
     */
    private void copyDutyDate(DynamicObject oldDy, DynamicObject newDy) {
        if (oldDy == null || newDy == null) {
            return;
        }
        String otApplyType = oldDy.getString("otapplytype");
        if (HRStringUtils.isBlank(otApplyType)) {
            return;
        }
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otApplyType);
        DynamicObjectCollection oldColl = oldDy.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
        DynamicObjectCollection newColl = newDy.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
        if (WTCCollections.isEmpty(oldColl) || WTCCollections.isEmpty(newColl) || oldColl.size() != newColl.size()) {
            return;
        }
        // The duty-date field name comes from the entry info for the original's type, under the
        // key DUTY_DAY_NAME.
        String dutyDateKey = entryInfoByType.get("DUTY_DAY_NAME");
        for (int index = 0; index < oldColl.size(); index++) {
            DynamicObject oldEntryDy = oldColl.get(index);
            DynamicObject newEntryDy = newColl.get(index);
            oldEntryDy.set(dutyDateKey, newEntryDy.get(dutyDateKey));
        }
    }

    /**
     * Loads attendance files and then resolves entry base data: the overtime type and the
     * compensation mode on both entry kinds, against wtbd_ottype and wtbd_otcompenmode. Each OT_SC
     * and OT_SD pair uses its own field names.
     */
    private void initBaseData(List<DynamicObject> otBillDys) {
        BillCommonService instance = BillCommonService.getInstance();
        instance.initAttFileDyByAttFileBoId(otBillDys);
        // 初始化4大基本数据
        instance.initEntryBaseData(otBillDys, OtApplyTypeEnum.OT_SC.getCode(), "scottype", "wtbd_ottype");
        instance.initEntryBaseData(otBillDys, OtApplyTypeEnum.OT_SD.getCode(), "sdottype", "wtbd_ottype");
        instance.initEntryBaseData(otBillDys, OtApplyTypeEnum.OT_SC.getCode(), "compentype", "wtbd_otcompenmode");
        instance.initEntryBaseData(otBillDys, OtApplyTypeEnum.OT_SD.getCode(), "compentyped", "wtbd_otcompenmode");
    }

    /**
     * 拷贝一份数据用于校验方法的修改
     *
     * @param queryOtBillDys 查询出来的加班单
     * @return key是单据id（为0时新生成），value是tuple[源数据，copy]
     */
    private Map<Long, Tuple2<DynamicObject, DynamicObject>> copyOtBillDy(List<DynamicObject> queryOtBillDys) {
        // Returns a map from bill id to a tuple of the caller's object and its copy. A null or
        // empty input gives an empty immutable map.
        if (WTCCollections.isEmpty(queryOtBillDys)) {
            return Collections.emptyMap();
        }
        Map<Long, Tuple2<DynamicObject, DynamicObject>> result = Maps.newHashMapWithExpectedSize(queryOtBillDys.size());
        for (DynamicObject queryOtBillDy : queryOtBillDys) {
            // The copy is a fresh instance of the same entity type, looked up by name from the
            // metadata cache, so it has the same entry collections as the source.
            MainEntityType dyType = EntityMetadataCache.getDataEntityType(queryOtBillDy.getDataEntityType().getName());
            DynamicObject newDataEntity = (DynamicObject) dyType.createInstance();
            // 主表
            HRDynamicObjectUtils.copy(queryOtBillDy, newDataEntity);
            // 单据id为0时，自动生成1个id给它
            Long billId = queryOtBillDy.getLong("id") == 0 ? ID.genLongId() : queryOtBillDy.getLong("id");
            newDataEntity.set("id", billId);
            DynamicObjectCollection sourceScEntry = queryOtBillDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            DynamicObjectCollection sourceSdEntry = queryOtBillDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            DynamicObjectCollection scEntry = newDataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            DynamicObjectCollection sdEntry = newDataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            // 子表
            this.genEntryEntity(sourceScEntry, scEntry);
            this.genEntryEntity(sourceSdEntry, sdEntry);
            result.put(billId, new Tuple2<>(queryOtBillDy, newDataEntity));
        }
        return result;
    }

    /**
     * Reads the source row at each index of the target collection, so the target must have no more
     * rows than the source. Rows with id 0 get a generated id on the copy only, and other rows
     * keep the source id.
     */
    private void genEntryEntity(DynamicObjectCollection sourceEntry, DynamicObjectCollection entry) {
        if (WTCCollections.isNotEmpty(entry)) {
            for (int index = 0; index < entry.size(); index++) {
                long scIdOri = sourceEntry.get(index).getLong("id");
                long scId = scIdOri == 0 ? ID.genLongId() : scIdOri;
                entry.get(index).set("id", scId);
            }
        }
    }

    /**
     * Returns the overtime seconds for one entry. Without registered plugins it returns
     * applyTimeInSec unchanged. With plugins it returns whatever value the plugin leaves in the
     * event args. A null plugin proxy always throws.
     */
    public int getApplyTimeProxyResult(DynamicObject billDy, DynamicObject entryDy, int entryIndex,
                                        List<Tuple<DutyShift, Shift>> shiftInfo, int applyTimeInSec,
                                        WTCPluginProxy<OtApplyTimeExtPlugin> plugin) {
        if (plugin == null) {
            throw new KDBizException(ResManager.loadKDString("计算加班时长入参不正确。",
                    "OTApplySdkHelper_1", "wtc-wtom-business"));
        }
        // 存在扩展插件时，由插件计算加班时长
        if (CollectionUtils.isNotEmpty(plugin.getPlugins())) {
            if (billDy == null || entryDy == null || entryIndex < 0) {
                throw new KDBizException(ResManager.loadKDString("计算加班时长入参不正确。",
                         "OTApplySdkHelper_1", "wtc-wtom-business"));
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(billDy.getDataEntityType().getName());
            OnSetOtApplyTimeQuery query = new OnSetOtApplyTimeQuery();
            // The plugin gets a copy of the bill that keeps the same id, so changes a plugin makes
            // to it do not reach the caller's bill.
            DynamicObject newBillDy = serviceHelper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(billDy, newBillDy);
            newBillDy.set("id", billDy.getLong("id"));
            query.setOtBillDy(newBillDy);
            // 明细传入空
            DynamicObject newEntryDy = (DynamicObject) entryDy.getDataEntityType().createInstance();
            query.setEntryDy(newEntryDy);
            query.setEntryIndex(entryIndex);
            Map<LocalDate, ShiftDto> shiftDtoMap = new HashMap<>(16);
            if (WTCCollections.isNotEmpty(shiftInfo)) {
                for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfo) {
                    DutyShift dutyShift = dutyShiftShiftTuple.item1;
                    Shift shift = dutyShiftShiftTuple.item2;
                    // Tuples missing either the duty shift or the shift, and shifts without a
                    // roster date, are left out of the map.
                    if (dutyShift == null || shift == null) {
                        continue;
                    }
                    ShiftDto shiftDto = ShiftConvertUtils.convertShift(shift);
                    Date rosterDate = dutyShift.getRosterDate();
                    if (rosterDate == null) {
                        continue;
                    }
                    // Keyed by roster day. If two tuples share a day, the later one wins.
                    shiftDtoMap.put(WTCDateUtils.toLocalDate(rosterDate), shiftDto);
                }
            }
            query.setShiftDtoMap(shiftDtoMap);
            OnCalOtApplyTimeEventArgs onCalOtApplyTimeEvent = new OnCalOtApplyTimeEventArgs(query, applyTimeInSec);
            // invokeReplace hands the event to the plugin proxy. The result is read back from the
            // same event object, whose seconds start at applyTimeInSec.
            plugin.invokeReplace(extPlugin -> extPlugin.onSetOtApplyTimeEvent(onCalOtApplyTimeEvent));
            return onCalOtApplyTimeEvent.getApplyTimeInSec();
        } else {
            return applyTimeInSec;
        }
    }

    /**
     * 填充加班单需要的标准携带信息
     *
     * @param otDutyDateParamList 标准入参
     * @return 归属日期结果
     */
    public List<OtStandardDutyDateResp> fillOTDutyDateInfo(List<OtStandardDutyDateQuery> otDutyDateParamList) {
        // Throws on the first query with a zero attendance-file id or a missing start or end time.
        // Nothing is computed in that case.
        this.verifyDutyDateParam(otDutyDateParamList);

        // Builds one shift request per query, in the same order, so results can be paired by index
        // below.
        List<BillShiftParam> shiftParams = this.convertShiftParam(otDutyDateParamList);
        BillShiftService shiftService = new BillShiftService();
        //填充排班信息
        shiftService.fillShiftInfo(shiftParams);

        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        List<BillOptionDutyDateResp> dutyDateResps = Lists.newArrayListWithExpectedSize(otDutyDateParamList.size());
        // The cross-24-hour setting for overtime is read once and applied to every request.
        boolean allowCross24Hour = dutyDateService.isAllowCross24Hour(UnifyBillEnum.OT);
        for (int indexShift = 0; indexShift < shiftParams.size(); indexShift++) {
            BillShiftParam shiftParam = shiftParams.get(indexShift);
            OtStandardDutyDateQuery standardDutyDateParam = otDutyDateParamList.get(indexShift);
            BillOptionDutyDateReq dutyDateReq = new BillOptionDutyDateReq();
            dutyDateReq.setBillType(UnifyBillEnum.OT);
            dutyDateReq.setAttFileBoId(standardDutyDateParam.getAttFileBoId());
            dutyDateReq.setShiftInfo(this.transTuple(shiftParam.getDutyShiftAndShift()));
            dutyDateReq.setStartTime(standardDutyDateParam.getOtStartTime());
            dutyDateReq.setEndTime(standardDutyDateParam.getOtEndTime());
            dutyDateReq.setAllowCross24Hour(allowCross24Hour);
            // Each duty date is resolved from that query's own shifts and start and end times.
            BillOptionDutyDateResp dutyDate = dutyDateService.getDutyDate(dutyDateReq);
            dutyDateResps.add(dutyDate);
        }
        List<OtStandardDutyDateResp> result = Lists.newArrayListWithExpectedSize(otDutyDateParamList.size());
        for (int index = 0; index < otDutyDateParamList.size(); index++) {
            OtStandardDutyDateResp resp = new OtStandardDutyDateResp();
            OtStandardDutyDateQuery otStandardDutyDateQuery = otDutyDateParamList.get(index);
            BillOptionDutyDateResp billOptionDutyDateResp = dutyDateResps.get(index);
            resp.setStandardDutyDateQuery(otStandardDutyDateQuery);
            // On error, the internal error key is mapped to the SDK DutyDateErrorEnum and the duty
            // date is left unset. Otherwise the duty date is set and the error stays null.
            if (billOptionDutyDateResp.getErrorEnum() != null) {
                DutyDateErrorEnum dutyDateErrorEnum = DutyDateErrorEnum.getEnumByKey(billOptionDutyDateResp.getErrorEnum().getKey());
                resp.setErrorEnum(dutyDateErrorEnum);
            } else {
                resp.setDutyDate(billOptionDutyDateResp.getDutyDate());
            }
            result.add(resp);
        }
        return result;
    }

    public List<OtRuleResp> fillOTRuleInfo(List<OtRuleQuery> otRuleQueryList) {
        // A null or empty query list returns an empty immutable list before any service is called.
        if (CollectionUtils.isEmpty(otRuleQueryList)) {
            return Collections.emptyList();
        }
        // 填充计划
        BillPlanService planService = new BillPlanService();
        // Plan lookups use the start of the query day, so queries at different times on the same
        // day resolve the same plan.
        List<BillDutyDatePlanInfo> billDutyDatePlanInfos = this.convertToBillDutyDatePlanInfo(otRuleQueryList);
        // Fills the plan object on each info for the OTP schedule config from wtp_otplan.
        planService.fillPlanByAttFileAndDate(billDutyDatePlanInfos, AttFileScheduleConfig.OTP, "wtp_otplan");
        // Rule infos line up with the queries and plan infos by index, carrying each query's
        // overtime type and optional bill context.
        List<BillDutyDateRuleInfo> billDutyDateRuleInfos = this.convertToRuleParam(billDutyDatePlanInfos, otRuleQueryList);
        BillRuleService ruleService = new BillRuleService();
        // Tells the rule service where the rule sits: its entity, its field in the plan, its
        // calculation entry, the limit-scope key and the type key.
        BillRuleField field = new BillRuleField();
        field.setRuleEntityName("wtp_overworkrule");
        field.setRuleInPlan("overworkrule");
        field.setRuleCalEntryKeyName("overworkcalentry");
        field.setLimitJsonKeyName("limitscope");
        field.setTypeKeyName("ottype");
        field.setBillType(UnifyBillEnum.OT.name());
        ruleService.fillRuleCalByRetrieval(billDutyDateRuleInfos,
                PlanSceneEnum.OTP,
                field,true);
        // dateRangeMatch runs after rule retrieval, so it works on the calculation entries that
        // were just filled.
        ruleService.dateRangeMatch(billDutyDateRuleInfos);
        // The earliest and latest dates across all rule infos bound the single history query of
        // base settings below.
        Tuple2<Date, Date> minAndMax = BillRuleService.getInstance().minAndMax(billDutyDateRuleInfos);
        // 收集规则计算明细引用的加班基础设置
        Set<Long> allBaseSet = new HashSet<>(16);
        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<DynamicObject> ruleCalList = billDutyDateRuleInfo.getRuleCalList();
            if (CollectionUtils.isEmpty(ruleCalList)) {
                continue;
            }
            for (DynamicObject dynamicObject : ruleCalList) {
                DynamicObject otBaseSet = dynamicObject.getDynamicObject("otbaseset");
                if (otBaseSet != null) {
                    allBaseSet.add(otBaseSet.getLong("id"));
                }
            }
        }
        // All history versions of the referenced base settings inside the min and max range are
        // loaded in one batch. Later lookups pick the version for each query date from this array.
        DynamicObject[] allSeqHisDys = UnifyBillCommonHelper.getAllSeqHisDys("wtp_otbaseset",
                minAndMax.item1, minAndMax.item2, allBaseSet);
        return getRuleResp(otRuleQueryList, billDutyDatePlanInfos, billDutyDateRuleInfos, allSeqHisDys);
    }

    private static List<OtRuleResp> getRuleResp(List<OtRuleQuery> otRuleQueryList,
                                                List<BillDutyDatePlanInfo> billDutyDatePlanInfos,
                                                List<BillDutyDateRuleInfo> billDutyDateRuleInfos,
                                                DynamicObject[] allSeqHisDys) {
        List<OtRuleResp> result = Lists.newArrayListWithExpectedSize(otRuleQueryList.size());
        // 判断是否使用引擎
        List<DynamicObject> engineQuery = new ArrayList<>(10);
        for (BillDutyDatePlanInfo billDutyDatePlanInfo : billDutyDatePlanInfos) {
            if (billDutyDatePlanInfo.getPlanDy() != null) {
                engineQuery.add(billDutyDatePlanInfo.getPlanDy());
            }
        }
        // Returns, for each plan id, whether the plan uses the engine.
        Map<Long, Boolean> planIdAndUseEngine = BillPlanService.getInstance().usePlanEngine(engineQuery);
        for (int index = 0; index < otRuleQueryList.size(); index++) {
            OtRuleResp resp = new OtRuleResp();
            OtRuleQuery ruleParam = otRuleQueryList.get(index);
            resp.setOtRuleQuery(ruleParam);
            BillDutyDateRuleInfo ruleInfo = billDutyDateRuleInfos.get(index);
            List<DynamicObject> ruleCalList = ruleInfo.getRuleCalList();
            if (CollectionUtils.isEmpty(ruleCalList)) {
                resp.setOtRuleCalInfoParams(Collections.emptyList());
                ruleCalList = Collections.emptyList();
            }
            resp.setPlanDy(ruleInfo.getPlanDy());
            resp.setRuleDy(ruleInfo.getRuleDy());
            DynamicObject attFileVersionDy = ruleInfo.getAttFileVersionDy();
            DynamicObject planVersionDy = ruleInfo.getPlanDy();
            boolean usedEngine = false;
            if (planVersionDy != null) {
                // Only queries with a plan look up the engine flag. Without a plan, usedEngine
                // stays false.
                usedEngine = planIdAndUseEngine.get(planVersionDy.getLong("id"));
            }
            // The engine flag is passed on as the string "usedEngine" or as an empty string, for
            // both the rule range split and the base-setting range split.
            String engineCondition = usedEngine ? "usedEngine" : "";
            DynamicObject ruleVersionDy = ruleInfo.getRuleDy();
            // Finds the side-table object for this attendance file and query date among the plan
            // infos, or uses null when none exists.
            Optional<DynamicObject> sideDyOption = BillPlanService.getInstance().getSideDy(billDutyDatePlanInfos, ruleInfo.getAttFileBoId(), ruleInfo.getQueryDate());
            DynamicObject sideDy = sideDyOption.orElse(null);
            // All range splits are computed around the rule info's query date, which is the start
            // of the query day.
            LocalDate baseDate = WTCDateUtils.toLocalDate(ruleInfo.getQueryDate());
            // The plan's effective range. Each end is set on the response only when it is
            // non-null, so an open end leaves that field unset.
            Tuple2<LocalDate, LocalDate> planRange = BillSetCommonService.getInstance()
                    .splitHisPlanRange(attFileVersionDy, sideDy, planVersionDy, baseDate);
            if (planRange != null) {
                if (planRange.item1 != null) {
                    resp.setPlanEffectStart(WTCDateUtils.toDate(planRange.item1));
                }
                if (planRange.item2 != null) {
                    resp.setPlanEffectEnd(WTCDateUtils.toDate(planRange.item2));
                }
            }
            // The rule's effective range is worked out the same way, also taking the engine
            // condition and the rule version into account.
            Tuple2<LocalDate, LocalDate> ruleRange = BillSetCommonService.getInstance()
                    .splitHisRuleRange(attFileVersionDy, sideDy, planVersionDy, engineCondition, ruleVersionDy, baseDate);
            if (ruleRange != null) {
                if (ruleRange.item1 != null) {
                    resp.setRuleEffectStart(WTCDateUtils.toDate(ruleRange.item1));
                }
                if (ruleRange.item2 != null) {
                    resp.setRuleEffectEnd(WTCDateUtils.toDate(ruleRange.item2));
                }
            }
            List<OtRuleCalInfo> otRuleCalInfos = new ArrayList<>(10);
            for (DynamicObject dynamicObject : ruleCalList) {
                OtRuleCalInfo calInfoParam = new OtRuleCalInfo();
                // Picks the base-setting version in force on the query's own date from the batch
                // loaded above.
                DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "otbaseset"),
                        ruleParam.getQueryDate(), Lists.newArrayList(allSeqHisDys));
                long changeSetId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "otchangeset");
                DynamicObject changeSet = UnifyBillCommonHelper.getSeqHisDyByDate(changeSetId, ruleParam.getQueryDate(),
                        Lists.newArrayList(UnifyBillCommonHelper.getAllSeqHisDys("wtp_otchangeset",
                                ruleParam.getQueryDate(), ruleParam.getQueryDate(), Sets.newHashSet(changeSetId))));
                calInfoParam.setRuleEntryCalDy(dynamicObject);
                calInfoParam.setBaseSetDy(baseSet);
                calInfoParam.setOtChangeDy(changeSet);
                otRuleCalInfos.add(calInfoParam);
                // The calculation entry's limit scope, together with the file, side table, plan,
                // rule and base-setting versions, decides the range over which this base setting
                // applies.
                String limitCondition = dynamicObject.getString("limitscope");
                BillSetSpiltRangeQuery billSetSpiltRangeQuery = new BillSetSpiltRangeQuery();
                billSetSpiltRangeQuery.setAttFileVersionDy(attFileVersionDy);
                billSetSpiltRangeQuery.setSideTableDy(sideDy);
                billSetSpiltRangeQuery.setPlanVersionDy(planVersionDy);
                billSetSpiltRangeQuery.setEngineCondition(engineCondition);
                billSetSpiltRangeQuery.setRuleVersionDy(ruleVersionDy);
                billSetSpiltRangeQuery.setLimitCondition(limitCondition);
                billSetSpiltRangeQuery.setCalSetVersionDy(baseSet);
                billSetSpiltRangeQuery.setBaseDate(baseDate);
                Tuple2<LocalDate, LocalDate> rangeTime = BillSetCommonService.getInstance().splitHisBaseSet(billSetSpiltRangeQuery);
                // As with the plan and rule ranges, an end is set only when it is non-null.
                if (rangeTime != null) {
                    if (rangeTime.item1 != null) {
                        calInfoParam.setBaseSetEffectStart(WTCDateUtils.toDate(rangeTime.item1));
                    }
                    if (rangeTime.item2 != null) {
                        calInfoParam.setBaseSetEffectEnd(WTCDateUtils.toDate(rangeTime.item2));
                    }
                }

            }
            resp.setOtRuleCalInfoParams(otRuleCalInfos);
            result.add(resp);
        }
        return result;
    }

    /**
     * Produces one rule info per query, paired by index with the plan infos, so both lists must
     * have the same order and length.
     */
    private List<BillDutyDateRuleInfo> convertToRuleParam(List<BillDutyDatePlanInfo> billDutyDatePlanInfos, List<OtRuleQuery> otRuleQueryList) {
        List<BillDutyDateRuleInfo> result = new ArrayList<>(10);
        for (int index = 0; index < otRuleQueryList.size(); index++) {
            OtRuleQuery ruleParam = otRuleQueryList.get(index);
            BillDutyDatePlanInfo billDutyDatePlanInfo = billDutyDatePlanInfos.get(index);
            BillDutyDateRuleInfo ruleInfo = new BillDutyDateRuleInfo(billDutyDatePlanInfo.getAttFileBoId(),
                    billDutyDatePlanInfo.getQueryDate(), billDutyDatePlanInfo.getPlanDy(), ruleParam.getOtType());
            DynamicObject otBillDy = ruleParam.getOtBillDy();
            // Bill context is attached only when the query carries a bill. The entry collection
            // name comes from getEntryInfo, and the entry index comes from the query.
            if (otBillDy != null) {
                Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(otBillDy);
                String entryName = entryInfo.get("ENTRY_NAME");
                ruleInfo.setBillDy(otBillDy);
                ruleInfo.setEntryKey(entryName);
                ruleInfo.setEntryIndex(ruleParam.getEntryIndex());
            }
            ruleInfo.setCheckDateRange(ruleParam.isCheckDateRange());
            result.add(ruleInfo);
        }
        return result;
    }

    /**
     * Each plan info uses the query's attendance-file id and the start of its query day.
     */
    private List<BillDutyDatePlanInfo> convertToBillDutyDatePlanInfo(List<OtRuleQuery> otRuleQueryList) {
        List<BillDutyDatePlanInfo> result = new ArrayList<>(10);
        for (OtRuleQuery otRuleQuery : otRuleQueryList) {
            BillDutyDatePlanInfo billDutyDatePlanInfo = new BillDutyDatePlanInfo(otRuleQuery.getAttFileBoId(),
                    WTCDateUtils.getDayStart(otRuleQuery.getQueryDate()));
            result.add(billDutyDatePlanInfo);
        }
        return result;
    }

    /**
     * Converts the shift pairs into the Tuple type that the duty-date request takes. A null or
     * empty input gives an empty immutable list.
     */
    private List<Tuple<DutyShift, Shift>> transTuple(List<Tuple2<DutyShift, Shift>> tuple2Data) {
        if (CollectionUtils.isEmpty(tuple2Data)) {
            return Collections.emptyList();
        }
        List<Tuple<DutyShift, Shift>> result = Lists.newArrayListWithExpectedSize(tuple2Data.size());
        for (Tuple2<DutyShift, Shift> tuple2Datum : tuple2Data) {
            result.add(new Tuple(tuple2Datum.item1, tuple2Datum.item2));
        }
        return result;
    }

    /**
     * Widens each query's range to whole days, three days on each side. For example, a start at
     * 22:00 on day D and an end at 02:00 on day D+1 give a window from D-3 at 00:00 to D+4 at
     * 00:00, so overnight shifts near the ends are included.
     */
    private List<BillShiftParam> convertShiftParam(List<OtStandardDutyDateQuery> otDutyDateParam) {
        List<BillShiftParam> shiftParams = Lists.newArrayListWithExpectedSize(otDutyDateParam.size());
        for (OtStandardDutyDateQuery otStandardDutyDateQuery : otDutyDateParam) {
            Date start = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(otStandardDutyDateQuery.getOtStartTime()), -3);
            Date end = HRDateTimeUtils.addDay(WTCDateUtils.getDayStart(otStandardDutyDateQuery.getOtEndTime()), 3);
            shiftParams.add(new BillShiftParam(otStandardDutyDateQuery.getAttFileBoId(), start, end));
        }
        return shiftParams;
    }

    /**
     * Checks queries in order and stops at the first one with a zero attendance-file id or a null
     * start or end time. The exception message names the system's maximum date threshold.
     */
    private void verifyDutyDateParam(List<OtStandardDutyDateQuery> dutyDateParam) {
        for (OtStandardDutyDateQuery otStandardDutyDateQuery : dutyDateParam) {
            long attFileBoId = otStandardDutyDateQuery.getAttFileBoId();
            if (attFileBoId == 0 || otStandardDutyDateQuery.getOtStartTime() == null || otStandardDutyDateQuery.getOtEndTime() == null) {
                throw new KDBizException(ResManager.loadKDString("请输入时间范围：1900-01-01至{0}。",
                        "OTApplySdkHelper_0", "wtc-wtom-business",
                        HRDateTimeUtils.getSysMaxDateThresholdStr()));
            }
        }
    }

}
