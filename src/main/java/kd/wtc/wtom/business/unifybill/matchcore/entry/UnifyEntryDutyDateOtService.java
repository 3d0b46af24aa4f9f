/*
 * Assigns duty dates to each entry of overtime bills during unified bill matching. Bills of apply
 * type OT_SD get their date from the shift roster of their attendance file, through one batch call
 * to BillOptionalDutyDateService. OT_SC bills get one duty date per calendar day between each
 * entry's query start and end. After the standard dates are set, entries that fail the in-shift
 * check are cleared. When an OtDutyDateExtPlugin is registered, the SD entries are offered to it,
 * and its custom dates are validated and written back. The shared bill result list in the context
 * is rebuilt at the end, and operatingDyList supplies the bill data objects the plugin sees.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.utils.DynamicObjectUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtom.OnMatchOtDutyDateEventArgs;
import kd.sdk.wtc.wtom.OtDutyDateParam;
import kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.UnifyEntryDutyDateService;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResult;

/**
 * description:
 *  统一加班单据匹配对象.归属日期取值服务
 */
public class UnifyEntryDutyDateOtService extends UnifyEntryDutyDateService {

    /**
     * Bill data objects matched by their "id" to each bill result when plugin parameters are
     * built; if the list is null or empty, getCustomParam returns no parameters and the plugin
     * step changes nothing.
     */
    private final List<DynamicObject> operatingDyList;
    private static final Log LOG = LogFactory.getLog(UnifyEntryDutyDateOtService.class);

    public UnifyEntryDutyDateOtService(OTApplyBillOperator operator,
                                       List<DynamicObject> operatingDyList) {
        super(operator);
       this.operatingDyList = operatingDyList;
    }

    @Override
    public OTApplyBillOperator getOperator() {
        // Narrows the operator to OTApplyBillOperator, the type this class's constructor accepts,
        // so OT-specific services can be built on it.
        return (OTApplyBillOperator)super.getOperator();
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        // A new OT call-chain service is created on each call, bound to the current operator.
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected void beforeStartMatch() {
        super.beforeStartMatch();
    }

    @Override
    protected void matchProcess() {
        // This list is read here and replaced at the end of the method; sdData and scData hold the
        // same result objects, so the in-place updates below are what the rebuilt list carries.
        List<UnifyBillResult> billServiceInfoList = this.getBillInfoContext().getBillResult();
        // sd-表头工作期间归属日期所在排班，sc-根据开始结束时间判定.
        List<UnifyBillResult> sdData = billServiceInfoList.stream().filter(res -> {
            OTBillServiceResult OTBillInfo = this.getOTBillInfo(res);
            return OtApplyTypeEnum.OT_SD == OTBillInfo.getOtApplyTypeEnum();
        }).collect(Collectors.toList());
        // Shift tuples from every SD entry, pooled across all attendance files; the loop below
        // splits them per file.
        List<Tuple<DutyShift, Shift>> dutyShiftRange = this.getDutyShiftRange(sdData);
        // 1.获取有分录信息的统一单据结果
        List<BillOptionDutyDateReq> dutyDateReqList = new ArrayList<>(sdData.size());
        List<UnifyBillEntryResult> unifyBillEntryResults = new ArrayList<>(sdData.size());
        for (UnifyBillResult serviceResult : sdData) {
            long attFileBoId = serviceResult.getAttFileBoId();
            List<Tuple<DutyShift, Shift>> dutyShiftRangeInAttFileBoId = new ArrayList<>(10);
            // Keeps only tuples whose DutyShift belongs to this bill's attendance file; the null
            // check on the boxed id avoids an unboxing failure in the comparison.
            for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : dutyShiftRange) {
                DutyShift dutyShift = dutyShiftShiftTuple.item1;
                if (dutyShift == null) {
                    continue;
                }
                Long dutyShiftAttFileBoId = dutyShift.getAttFileBaseBoId();
                if (dutyShiftAttFileBoId != null && dutyShiftAttFileBoId == attFileBoId) {
                    dutyShiftRangeInAttFileBoId.add(dutyShiftShiftTuple);
                }
            }
            // One request per entry, with all entries of the same bill sharing the filtered shift
            // list; the request list and entry list grow together, so index i in one matches index
            // i in the other, which setBillEntryDutyDate relies on.
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                req.setBillType(UnifyBillEnum.OT);
                req.setAttFileBoId(serviceResult.getAttFileBoId());
                req.setShiftInfo(dutyShiftRangeInAttFileBoId);
                req.setEndTime(billServiceEntryResult.getDutyDateQueryEndTime());
                req.setStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                dutyDateReqList.add(req);
                unifyBillEntryResults.add(billServiceEntryResult);
            }
        }
        this.setBillEntryDutyDate(dutyDateReqList, unifyBillEntryResults);
        // 加班 - 是否在排班内加班 如果在排班内，那么加班归属日期置空
        for (UnifyBillResult billServiceResult : this.getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                OTBillServiceEntryResult otBillServiceEntryResult = OtUnifyBillCommonHelper.getOTBillEntryInfo(billServiceEntryResult);
                // Runs over every bill result, SD and SC alike; an entry whose getCheckInShiftOt
                // is false gets the INSHIFTOT error and loses its duty infos, while SC entries
                // have their duty infos rebuilt further down regardless.
                if (!otBillServiceEntryResult.getCheckInShiftOt()) {
                    billServiceEntryResult.setBillDutyDateErrorEnum(ApplyBillDutyDateErrorEnum.INSHIFTOT);
                    billServiceEntryResult.getDutyInfos().clear();
                    LOG.info("UnifyEntryDutyDateOtService.matchProcess clear in shift");
                }
            }
        }

        // 二开插件：自定义归属日期
        WTCPluginProxy<OtDutyDateExtPlugin> plugin = WTCPluginProxyFactory
                .create(OtDutyDateExtPlugin.class, "kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin");
        // The plugin step touches only SD results and runs after the in-shift clearing, so cleared
        // entries reach the plugin with no standard date.
        if (CollectionUtils.isNotEmpty(plugin.getPlugins())) {
            LOG.info("UnifyEntryDutyDateOtService_matchProcess 存在二开埋点，进行重新赋值归属日期");
            this.getCustomDutyDate(sdData);
        }

        // SC filtering happens after the plugin step but reads the same input list as the SD
        // filter.
        List<UnifyBillResult> scData = billServiceInfoList.stream().filter(res -> {
            OTBillServiceResult OTBillInfo = this.getOTBillInfo(res);
            return OtApplyTypeEnum.OT_SC == OTBillInfo.getOtApplyTypeEnum();
        }).collect(Collectors.toList());
        for (UnifyBillResult serviceResult : scData) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                // Both ends are cut to day start, so every calendar day the interval touches gets
                // one duty info, inclusive. Example: a start on the 10th at 22:00 and an end on
                // the 12th at 06:00 give days 10, 11 and 12, three infos; a start and end on the
                // same day give one. If the end day is before the start day, the list stays empty.
                Date endTime = WTCDateUtils.getDayStartTime(billServiceEntryResult.getDutyDateQueryEndTime());
                Date startTime = WTCDateUtils.getDayStartTime(billServiceEntryResult.getDutyDateQueryStartTime());
                List<UnifyBillDutyInfoResult> dutyInfos = Lists.newArrayListWithExpectedSize(10);
                while (startTime.getTime() <= endTime.getTime()) {
                    dutyInfos.add(new UnifyBillDutyInfoResult(startTime));
                    startTime = HRDateTimeUtils.addDay(startTime, 1L);
                }
                billServiceEntryResult.setDutyInfos(dutyInfos);
                // Marked as correctly matched even when the list came out empty.
                billServiceEntryResult.setHaveCorrectDuty(Boolean.TRUE);
            }
        }
        // Rebuilds the shared result list as all SD results followed by all SC results; results of
        // any other apply type are dropped from the context here.
        getBillInfoContext().getBillResult().clear();
        getBillInfoContext().getBillResult().addAll(sdData);
        getBillInfoContext().getBillResult().addAll(scData);
    }


    /**
     * Sends all requests in one batch and pairs responses with entries by position, so entries
     * beyond the number of responses are left as they were. A correct match yields a single duty
     * info whose date is also set as the entry's main duty date. Otherwise the entry is flagged as
     * not matched, takes the response's error enum and keeps its existing duty infos.
     */
    private void setBillEntryDutyDate(List<BillOptionDutyDateReq> dutyDateReqList, List<UnifyBillEntryResult> unifyBillEntryResults) {
        BillOptionalDutyDateService service = new BillOptionalDutyDateService();
        List<BillOptionDutyDateResp> dutyDateResps = service.getDutyDate(dutyDateReqList);
        for (int index = 0; index < unifyBillEntryResults.size(); index++) {
            UnifyBillEntryResult unifyBillEntryResult = unifyBillEntryResults.get(index);
            if (dutyDateResps.size() > index) {
                BillOptionDutyDateResp dutyDateResp = dutyDateResps.get(index);
                if (dutyDateResp.isCorrectMatch()) {
                    unifyBillEntryResult.setHaveCorrectDuty(Boolean.TRUE);
                    UnifyBillDutyInfoResult dutyInfoResult = new UnifyBillDutyInfoResult(dutyDateResp.getDutyDate());
                    dutyInfoResult.setEntryMainDutyDate(dutyDateResp.getDutyDate());
                    unifyBillEntryResult.setDutyInfos(Lists.newArrayList(dutyInfoResult));
                } else {
                    unifyBillEntryResult.setHaveCorrectDuty(Boolean.FALSE);
                    unifyBillEntryResult.setBillDutyDateErrorEnum(dutyDateResp.getErrorEnum());
                }
            }
        }
    }

    /**
     * Returns the bill's OT expand info, creating and storing an empty one first if there is none,
     * so later calls see the same object; the cast expects any existing expand info to be an
     * OTBillServiceResult.
     */
    private OTBillServiceResult getOTBillInfo(UnifyBillResult billServiceResult) {
        if (billServiceResult.getExpandInfo() == null) {
            billServiceResult.setExpandInfo(new OTBillServiceResult());
        }
        return (OTBillServiceResult) billServiceResult.getExpandInfo();
    }


    /**
     * Flattens the shift tuples of all entries of the given bills into one list, skipping null or
     * empty ranges; duplicates across entries are kept.
     */
    private List<Tuple<DutyShift, Shift>> getDutyShiftRange(List<UnifyBillResult> billCheckInfoList) {
        List<Tuple<DutyShift, Shift>> countDutyShiftRange = Lists.newArrayListWithExpectedSize(16);
        for (UnifyBillResult billServiceResult : billCheckInfoList) {
            for (UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()) {
                List<Tuple<DutyShift, Shift>> dutyShiftRange = billServiceEntryResult.getDutyShiftRange();
                if (CollectionUtils.isEmpty(dutyShiftRange)) {
                    continue;
                }
                countDutyShiftRange.addAll(dutyShiftRange);
            }
        }
        return countDutyShiftRange;
    }

    /**
     * 获取自定义加班日期
     * @param unifyBillResults 统一单据结果. 已经获取了默认的排班信息和标准的归属日期
     */
    private void getCustomDutyDate(List<UnifyBillResult> unifyBillResults) {
        // 根据OtDateParam结果赋值对应分录的归属排班日期
        List<OtDutyDateParam> otDutyDateParams = this.getCustomParam(unifyBillResults);
        // With no SD entries or no operating data objects there is nothing to offer, and the
        // plugin is not called.
        if (CollectionUtils.isEmpty(otDutyDateParams)) {
            return;
        }
        LOG.info("UnifyEntryDutyDateOtService_getCustomDutyDate  otDutyDateParams.size={}", otDutyDateParams.size());
        // 调用二开插件埋点，由插件重新赋值自定义归属日期
        this.getOtIntervalDutyDate(otDutyDateParams);
        // Pools the shifts of all attendance files; verifyCustomDate narrows them per bill.
        List<Tuple<DutyShift, Shift>> shiftInfoList = this.getShiftInfo(unifyBillResults);
        // 1校验是否允许返回自定义日期
        this.verifyCustomDate(otDutyDateParams, shiftInfoList);
        // 2.根据OtDateParam结果赋值对应分录的归属排班日期
        for (int index = 0; index < otDutyDateParams.size(); index++) {
            OtDutyDateParam param = otDutyDateParams.get(index);
            // Parameters are mapped back by bill id and entry index; a bill id present in several
            // results updates each of them.
            long billId = param.getOtBillDy().getLong("id");
            int entryIndex = param.getEntryIndex();
            Date customDutyDate = param.getCustomizedDutyDate();
            for (UnifyBillResult unifyBillResult : unifyBillResults) {
                long oriBillId = unifyBillResult.getBillId();
                if (oriBillId != billId) {
                    continue;
                }
                this.changeDutyForEntryResult(unifyBillResult.getEntryResultList(), entryIndex, customDutyDate);
            }
        }

    }

    /**
     * 校验是否允许返回自定义日期
     * otDutyDateParams 二开参数传入类
     * shiftInfoList 需要归属排班集合
     */
    private void verifyCustomDate(List<OtDutyDateParam> otDutyDateParams, List<Tuple<DutyShift, Shift>> shiftInfoList) {
        // Rules in order. A null custom date is refused when a standard date exists, and is
        // allowed without further checks when both are null. Otherwise the custom date must fall
        // at day start, lie within two days of the standard date, fall on a rostered day of the
        // bill's attendance file, and be among the dates OTApplyUtil.allowAdjustmentOtDate yields
        // for the entry's overtime period.
        for (int index = 0; index < otDutyDateParams.size(); index++) {
            OtDutyDateParam reqParam = otDutyDateParams.get(index);
            Date customDate = reqParam.getCustomizedDutyDate();
            Date standardDutyDate = reqParam.getStandardDutyDate();
            // 如果标准日期不为空，自定义日期不能返回null
            if (standardDutyDate != null && customDate == null) {
                throw new KDBizException(ResManager.loadKDString("自定义加班日期不允许返回为空。", "UnifyEntryDutyDateOtService_0", "wtc-wtom-business", new Object[] {}));
            }
            if (customDate != null) {
                // A date with any time other than its day start is rejected; for example, the 10th
                // at 08:00 fails while the 10th at 00:00 passes.
                if (customDate.compareTo(WTCDateUtils.getDayBegin(customDate)) != 0) {
                    throw new KDBizException(ResManager.loadKDString("加班归属日期只支持到天，不支持具体时分。", "UnifyEntryDutyDateOtService_1", "wtc-wtom-business", new Object[] {}));
                }
                // a)不得超过，标准排班日期的+-2天范围内
                if (standardDutyDate != null && (customDate.before(WTCDateUtils.addDays(standardDutyDate, -2))
                        || customDate.after(WTCDateUtils.addDays(standardDutyDate, 2)))) {
                    throw new KDBizException(ResManager.loadKDString("不允许返回该自定义加班日期。", "UnifyEntryDutyDateOtService_2", "wtc-wtom-business", new Object[] {}));
                }
                // b)被返回自定义加班日期下，并且这个工作期间有排班；
                long attFileBoId = 0;
                // Without a bill object the file id stays 0, so only tuples whose DutyShift file
                // id is 0 would pass the filter.
                if (reqParam.getOtBillDy() != null) {
                    attFileBoId = WTCDynamicObjectUtils.getBaseDataId(reqParam.getOtBillDy(), "attfile");
                }
                List<Tuple<DutyShift, Shift>> shiftInfoListAfterFilter = new ArrayList<>(10);
                if (WTCCollections.isNotEmpty(shiftInfoList)) {
                    for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfoList) {
                        if (dutyShiftShiftTuple != null && dutyShiftShiftTuple.item1 != null
                                && dutyShiftShiftTuple.item1.getAttFileBaseBoId() != null
                                && dutyShiftShiftTuple.item1.getAttFileBaseBoId() == attFileBoId) {
                            shiftInfoListAfterFilter.add(dutyShiftShiftTuple);
                        }
                    }
                }
                boolean match = false;
                for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : shiftInfoListAfterFilter) {
                    // The roster date must equal the custom date exactly, time included; the
                    // custom date is already known to be at day start.
                    Date shiftRosterDate = dutyShiftShiftTuple.item1.getRosterDate();
                    if (shiftRosterDate.compareTo(customDate) == 0) {
                        match = true;
                        break;
                    }
                }
                if (!match) {
                    throw new KDBizException(ResManager.loadKDString("自定义加班日期下没有排班。", "UnifyEntryDutyDateOtService_3", "wtc-wtom-business", new Object[] {}));
                }
                // c)在单据的加班时间内（allowAdjustmentOtDate）：单据的子单未完整加班时间区间内包含自定义时间。
                DynamicObject entryDy = reqParam.getEntryDy();
                // The entry data is needed for its otstartdate and otenddate, which bound the
                // allowed dates.
                if (entryDy == null) {
                    throw new KDBizException(ResManager.loadKDString("表单传入的分录数据不可为空。", "UnifyEntryDutyDateOtService_4", "wtc-wtom-business", new Object[] {}));
                }
                Set<Date> exceptionalDate = Sets.newHashSetWithExpectedSize(16);
                // The standard date goes in as an exceptional date for allowAdjustmentOtDate,
                // alongside the entry's period and this file's shifts.
                if (standardDutyDate != null) {
                    exceptionalDate.add(standardDutyDate);
                }
                List<Date> allowAdjustmentOtDate = OTApplyUtil.allowAdjustmentOtDate(entryDy.getDate("otstartdate"), entryDy.getDate("otenddate"), shiftInfoListAfterFilter, exceptionalDate);
                boolean passDutyDateCheck = false;
                for (Date date : allowAdjustmentOtDate) {
                    // Compared as yyyy-MM-dd strings, so only the calendar day matters at this
                    // step.
                    if (HRStringUtils.equals(HRDateTimeUtils.format(date,"yyyy-MM-dd"), HRDateTimeUtils.format(customDate,"yyyy-MM-dd"))) {
                       passDutyDateCheck = true;
                       break;
                    }
                }
                if (!passDutyDateCheck) {
                    throw new KDBizException(ResManager.loadKDString("不允许返回该自定义加班日期。", "UnifyEntryDutyDateOtService_5", "wtc-wtom-business", new Object[] {}));
                }
            }
        }
    }

    /**
     * Flattens all entries' shift ranges without removing duplicates; filtering by attendance file
     * happens in verifyCustomDate.
     */
    private List<Tuple<DutyShift, Shift>> getShiftInfo(List<UnifyBillResult> unifyBillResults) {
        List<Tuple<DutyShift, Shift>> shiftInfoList = new ArrayList<>(10);
        if (CollectionUtils.isEmpty(unifyBillResults)) {
            return shiftInfoList;
        }
        for (UnifyBillResult unifyBillResult : unifyBillResults) {
            for (UnifyBillEntryResult unifyBillEntryResult : unifyBillResult.getEntryResultList()) {
               shiftInfoList.addAll(unifyBillEntryResult.getDutyShiftRange());
            }
        }
        return shiftInfoList;
    }

    /**
     * Applies a verified custom date to the entry with the given index. A null date changes
     * nothing for an entry with no duty infos and throws for one that has them, so an entry cannot
     * lose a date it had. Otherwise the duty infos become a single info for the custom date and
     * the error enum is cleared, while haveCorrectDuty is left as it was.
     */
    private void changeDutyForEntryResult(List<UnifyBillEntryResult> unifyBillEntryResults, int matchEntryIndex, Date customDutyDate) {
        if (CollectionUtils.isEmpty(unifyBillEntryResults)) {
            return;
        }
        for (UnifyBillEntryResult unifyBillEntryResult : unifyBillEntryResults) {
            if (unifyBillEntryResult.getEntryIndex() != matchEntryIndex) {
                continue;
            }
            List<UnifyBillDutyInfoResult> dutyInfos = unifyBillEntryResult.getDutyInfos();
            if (customDutyDate == null && CollectionUtils.isEmpty(dutyInfos)) {
                break;
            }
            if (customDutyDate == null && CollectionUtils.isNotEmpty(dutyInfos)) {
                throw new KDBizException(ResManager.loadKDString("计算加班日期不允许返回为空。", "UnifyEntryDutyDateOtService_6", "wtc-wtom-business", new Object[] {}));
            }
            UnifyBillDutyInfoResult dutyInfoResult = new UnifyBillDutyInfoResult(customDutyDate);
            unifyBillEntryResult.setDutyInfos(Lists.newArrayList(dutyInfoResult));
            unifyBillEntryResult.setBillDutyDateErrorEnum(null);
        }
    }

    /**
     * 获取最终结果的DataEntity的分录DataEntity转换为otDateParam
     */
    private List<OtDutyDateParam> getCustomParam(List<UnifyBillResult> unifyBillResults) {
        // One parameter per SD entry, in bill order and then entry order.
        List<OtDutyDateParam> otDutyDateParams = Lists.newArrayListWithExpectedSize(unifyBillResults.size());
        if (CollectionUtils.isEmpty(unifyBillResults) || CollectionUtils.isEmpty(operatingDyList)) {
            return otDutyDateParams;
        }
        for (UnifyBillResult unifyBillResult : unifyBillResults) {
            long billId = unifyBillResult.getBillId();
            for (UnifyBillEntryResult unifyBillEntryResult : unifyBillResult.getEntryResultList()) {
                 int entryIndex = unifyBillEntryResult.getEntryIndex();
                 DynamicObject matchDy = null;
                // There is no break, so if several objects share the id, the last one in the list
                // is used.
                for (DynamicObject dynamicObject : operatingDyList) {
                    if (dynamicObject.getLong("id") == billId) {
                        matchDy = dynamicObject;
                    }
                }
                if (matchDy == null) {
                    throw new KDBizException(ResManager.loadKDString("计算加班日期无法获取对应的加班单信息。", "UnifyEntryDutyDateOtService_7", "wtc-wtom-business", new Object[] {}));
                }
                // The plugin gets a newly generated object of the same entity, filled from the
                // matched one by DynamicObjectUtils.copy, with its id set explicitly afterward.
                String entity = matchDy.getDataEntityType().getName();
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entity);
                DynamicObject newObject = serviceHelper.generateEmptyDynamicObject();
                DynamicObjectUtils.copy(matchDy, newObject);
                newObject.set("id", matchDy.getLong("id"));
                Date standardDutyDate = null;
                List<UnifyBillDutyInfoResult> dutyInfos = unifyBillEntryResult.getDutyInfos();
                // The first duty info's date serves as the standard date; an entry cleared
                // earlier, for example by the in-shift check, gives null, which later lets a null
                // custom date pass verification.
                if (!CollectionUtils.isEmpty(dutyInfos)) {
                    standardDutyDate = dutyInfos.get(0).getDutyDate();
                }
                // Entries are read from the collection named by the OT_SD code and addressed by
                // entry index, which must be below its size; for example, index 2 needs at least
                // three rows.
                DynamicObjectCollection entryColl = newObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
                if (entryColl.size() < entryIndex + 1) {
                    throw new KDBizException(ResManager.loadKDString("计算加班日期无法获取对应的加班单分录信息。", "UnifyEntryDutyDateOtService_8", "wtc-wtom-business", new Object[] {}));
                }
                OtDutyDateParam reqParam = new OtDutyDateParam(newObject, entryColl.get(entryIndex), entryIndex, standardDutyDate);
                otDutyDateParams.add(reqParam);
            }
        }
        return otDutyDateParams;
    }

    /**
     * Builds the plugin proxy again and, if any plugin is registered, gives each one event args
     * that wrap the same parameter list; the parameters are read back afterward, so the result is
     * whatever the plugins set on them.
     */
    private void getOtIntervalDutyDate(List<OtDutyDateParam> otDutyDateParam) {
        // 二开插件：加班分录区间段归属日期处理
        WTCPluginProxy<OtDutyDateExtPlugin> plugin = WTCPluginProxyFactory
                .create(OtDutyDateExtPlugin.class, "kd.sdk.wtc.wtom.business.OtDutyDateExtPlugin");
        if (CollectionUtils.isNotEmpty(plugin.getPlugins())) {
            plugin.invokeReplace(extPlugin -> {
                OnMatchOtDutyDateEventArgs onMatchOtDutyDateEventArgs = new OnMatchOtDutyDateEventArgs();
                onMatchOtDutyDateEventArgs.setOtDutyDateParams(otDutyDateParam);
                extPlugin.onMatchOtDutyDate(onMatchOtDutyDateEventArgs);
            });
        }
    }
}
