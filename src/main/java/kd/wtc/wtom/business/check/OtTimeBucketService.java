/*
 * Computes, for each overtime entry on the sc bills being operated on, a concrete start and end
 * time for the requested number of seconds, or a failure code. getOtTimeBucketResult groups the
 * bills by employee and collects the time already taken: stored and in-transit sc bills, sd bills
 * and va buckets. getOtTimeBucketByScEntryDy then builds a free timeline for each entry from the
 * shifts of the duty day and the two following days and the effective card point. It cuts out
 * working segments and taken buckets through filterByExistTimeBucket and splitTimeLine, and places
 * the overtime at the start of the first free piece that is long enough. Every placed bucket joins
 * the taken list, so entries and bills are handled in order and later ones cannot overlap earlier
 * ones.
 */
package kd.wtc.wtom.business.check;

import com.alibaba.fastjson.JSON;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

/**
 * Keeps no state besides the logger; all working data comes in with the request and is passed down
 * through method arguments.
 */
public class OtTimeBucketService {
    private static final Log LOG = LogFactory.getLog(OtTimeBucketService.class);

    public OtTimeBucketService() {
    }

    /**
     * Returns one result per checked sc entry, plus one success result per bucket already on an
     * in-transit sc bill. A null request, null init data, or no bills left after filtering gives
     * an empty list. An employee's results depend on the order of that employee's bills, since
     * each bill's results become taken time for the next.
     */
    public List<OtTimeBucketResult> getOtTimeBucketResult(OtCalculateBucketReqInfo reqInfo) {
        if (reqInfo == null) {
            return Collections.emptyList();
        }

        OTApplyBillInitData otApplyBillInitData = reqInfo.getOtApplyBillInitData();
        List<AttFileDutyDateShift> attFileDutyDateShifts = reqInfo.getAttFileDutyDateShifts();
        Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap = reqInfo.getVaValidateTimeRspDtoMap();
        // Without init data there are no bills to check, so nothing is computed.
        if (otApplyBillInitData == null) {
            return Collections.emptyList();
        }

        DynamicObject onlyCheckOperatingDy = reqInfo.getOnlyCheckOperatingDy();
        // The copy keeps the removals below from changing the list held by the init data.
        List<DynamicObject> operatingScDyList = otApplyBillInitData.getScOperatingOtBillList();
        //copy
        List<DynamicObject> finalOperatingScDyList = Lists.newArrayList(operatingScDyList);
        //只校验指定单据时，过滤掉其他单据
        if (onlyCheckOperatingDy != null) {
            // Bills are matched by their long id, so when a single bill is targeted every other
            // operating sc bill is dropped and only that one is computed.
            finalOperatingScDyList.removeIf(next -> next.getLong("id") != onlyCheckOperatingDy.getLong("id"));
        }

        // The list is also empty here when the targeted bill is not among the operating bills.
        if (CollectionUtils.isEmpty(finalOperatingScDyList)) {
            LOG.info("OtTimeBucketService_getOtTimeBucketResult finalOperatingScDyList is null");
            return Collections.emptyList();
        }

        List<DynamicObject> finalOperatingSdDyList = new ArrayList<>(10);
        // Operating sd bills count as taken time only in the full check; when a single bill is
        // targeted, only the sd bills read from the database are used.
        if (onlyCheckOperatingDy == null && CollectionUtils.isNotEmpty(otApplyBillInitData.getSdOperatingOtBillList())) {
            finalOperatingSdDyList.addAll(otApplyBillInitData.getSdOperatingOtBillList());
        }
        // Stored sd bills are always added, in both modes.
        DynamicObject[] dbSdDyArr = otApplyBillInitData.getSdFromDBOtBillArr();
        finalOperatingSdDyList.addAll(Arrays.asList(dbSdDyArr));

        //获取人员的 生效的刷卡情况，后续要进行分段计算，需要知道具体的上下班卡点
        Map<String, Date> effectCardInfoForOff = reqInfo.getEffectCardInfo();

        // 获取所有生效的加班时
        DynamicObject[] dbScDyArr = otApplyBillInitData.getScFromDBOtBillArr();

        List<DynamicObject> tripScDataFromOperating = new ArrayList<>(10);
        // Bills whose status is in AUDIT_IN_WAY_STATUS are not recomputed. They are taken out of
        // the working list through the iterator, which allows removal during the walk.
        List<String> tripStatus = Lists.newArrayList(WTCBillConstans.AUDIT_IN_WAY_STATUS);
        //过滤出有在途状态数据的，将全部在途的转换单数据，当成提交的数据处理
        Iterator<DynamicObject> iterator = finalOperatingScDyList.iterator();
        while (iterator.hasNext()) {
            DynamicObject dbScDy = iterator.next();
            String status = dbScDy.getString("billstatus");
            if (tripStatus.contains(status)) {
                tripScDataFromOperating.add(dbScDy);
                //从需要处理的数据中进行移除
                iterator.remove();
            }
        }

        //按员工分组待计算的转换单
        Map<Long, List<DynamicObject>> employeeIdAndOperatingScDy = Lists.newArrayList(finalOperatingScDyList).stream().
                collect(Collectors.groupingBy(scDy -> WTCDynamicObjectUtils.getBaseDataId(scDy, "employee")));

        //从DB中查询出的生效状态的转换单
        List<DynamicObject> dbScDyList = Lists.newArrayList(dbScDyArr);
        //将在途的数据也放到db中进行处理
        dbScDyList.addAll(tripScDataFromOperating);
        // Stored effective sc bills and the in-transit ones together form each employee's taken sc
        // time. An employee with only in-transit bills has no key in the operating map, so that
        // employee is handled only by the final loop.
        Map<Long, List<DynamicObject>> employeeIdAndDBScDy = dbScDyList.stream().
                collect(Collectors.groupingBy(scDy -> WTCDynamicObjectUtils.getBaseDataId(scDy, "employee")));


        // Sd bills, operating and stored, grouped by employee so each employee's sd time is looked
        // up once.
        Map<Long, List<DynamicObject>> employeeAndAllSdDy = finalOperatingSdDyList.stream().
                collect(Collectors.groupingBy(sdDy -> WTCDynamicObjectUtils.getBaseDataId(sdDy, "employee")));


        // A missing va map is replaced by an empty one, so the per-employee get below never runs
        // on a null map.
        if (vaValidateTimeRspDtoMap == null) {
            vaValidateTimeRspDtoMap = new HashMap<>(16);
        }

        List<OtTimeBucketResult> result = new ArrayList<>(10);
        // Each employee starts with a fresh taken list, so buckets of different employees never
        // block each other.
        for (Map.Entry<Long, List<DynamicObject>> employeeIdAndScData : employeeIdAndOperatingScDy.entrySet()) {
            //存在的加班时，申请时
            List<OtTimeBucket> allExistTimeBucket = new ArrayList<>(10);
            Long employeeBoId = employeeIdAndScData.getKey();

            //转换单
            allExistTimeBucket.addAll(OTApplyUtil.getExistTimeBucketByScDy(employeeIdAndDBScDy.get(employeeBoId)));
            // Each get can return null for an employee without stored sc, sd or va data; that null
            // is passed to the OTApplyUtil helpers as it is.
            allExistTimeBucket.addAll(OTApplyUtil.getExistTimeBucketBySdDy(employeeAndAllSdDy.get(employeeBoId)));
            //申请时段
            allExistTimeBucket.addAll(OTApplyUtil.getVaBucket(employeeBoId, vaValidateTimeRspDtoMap.get(employeeBoId)));

            // Bills are processed in list order. The results of each bill, failures included, are
            // appended to the taken list before the next bill is computed.
            for (DynamicObject operatingScDy : employeeIdAndScData.getValue()) {
                List<OtTimeBucketResult> otTimeBucketByScEntryDy = getOtTimeBucketByScEntryDy(operatingScDy, attFileDutyDateShifts, allExistTimeBucket, effectCardInfoForOff);

                result.addAll(otTimeBucketByScEntryDy);

                //计算结果作为已存在时段参与后续单据的排重
                allExistTimeBucket.addAll(convert2TimeBucket(otTimeBucketByScEntryDy));
            }
        }

        //在途的转换单明细，当成提交处理
        for (DynamicObject dynamicObject : tripScDataFromOperating) {
            //在途单据已有的时段直接作为成功结果
            List<OtTimeBucket> existTimeBucketByScDy = OTApplyUtil.getExistTimeBucketByScDy(Lists.newArrayList(dynamicObject));
            // In-transit entries keep the times already stored on them and are reported as
            // successes without any overlap check.
            if (WTCCollections.isNotEmpty(existTimeBucketByScDy)) {
                for (OtTimeBucket otTimeBucket : existTimeBucketByScDy) {
                    result.add(OtTimeBucketResult.getSuccessResult(otTimeBucket));
                }
            }
        }

        return result;
    }

    /**
     * Turns results back into buckets for the taken list. Failed results are included too, but
     * their buckets have no start or end, and splitTimeLine lets a bucket with a null end point
     * cut nothing.
     */
    private List<OtTimeBucket> convert2TimeBucket(List<OtTimeBucketResult> otTimeBucketResults) {
        if (CollectionUtils.isEmpty(otTimeBucketResults)) {
            return Collections.emptyList();
        }
        return otTimeBucketResults.stream().map(OtTimeBucketResult::getOtTimeBucket).collect(Collectors.toList());
    }

    /**
     * 获取当前转换单明细的加班时段客户存在的时间
     *
     * @param scOtDy                   转换单据
     * @param attFileDutyDateShifts    排班数据
     * @param existTimeBucket          已存在的加班时段
     * @param effectCardInfoForOff     刷卡情况
     * @return 每条明细的时段计算结果
     */
    private List<OtTimeBucketResult> getOtTimeBucketByScEntryDy(DynamicObject scOtDy,
                                                                List<AttFileDutyDateShift> attFileDutyDateShifts,
                                                                List<OtTimeBucket> existTimeBucket, Map<String, Date> effectCardInfoForOff) {
        // Employee and attendance file come from the bill header, so all entries of the bill share
        // them; the attendance file id is the key used to pick shifts.
        long employeeId = WTCDynamicObjectUtils.getBaseDataId(scOtDy, "employee");
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(scOtDy, "attfile");
        long billId = scOtDy.getLong("id");

        // Entries live in the collection keyed by the OT_SC code. A bill without entries
        // contributes no results.
        DynamicObjectCollection entryColl = scOtDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
        if (CollectionUtils.isEmpty(entryColl)) {
            return Collections.emptyList();
        }

        // 根据明细数据，生成对应个数的返回结果
        List<OtTimeBucketResult> otTimeBucketResultList = Lists.newArrayListWithExpectedSize(entryColl.size());
        // Local copy of the taken list. This bill's entries are added here so later entries of the
        // same bill avoid earlier ones; the caller's list receives them only after the whole bill
        // is done.
        List<OtTimeBucket> existTimeBucketTmp = Lists.newArrayList(existTimeBucket);

        for (int index = 0; index < entryColl.size(); index++) {
            DynamicObject entryDy = entryColl.get(index);
            OtTimeBucket otTimeBucket = new OtTimeBucket();
            //需要知道是按照那一个转换单的那一个明细
            otTimeBucket.setEmployeeBoId(employeeId);
            // The checking index is the entry's position in the collection; bill and entry ids tie
            // the two early failures below to their entry too.
            otTimeBucket.setCheckingIndex(index);
            otTimeBucket.setBillId(billId);
            otTimeBucket.setId(entryDy.getLong("id"));

            Date dutyDate = entryDy.getDate("otdate");
            int otTimeSec = entryDy.getInt("otdtime");

            // An entry needs a duty date and a positive number of seconds. Otherwise it fails with
            // NOT_ENOUGH_PARAM, and its bucket, holding no start or end, later blocks nothing.
            if (dutyDate == null || otTimeSec <= 0) {
                //参数不全
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.NOT_ENOUGH_PARAM, otTimeBucket));
                continue;
            }
            //当天的班次
            AttFileDutyDateShift dutyDateShiftInfo = filterShift(attFileBoId, dutyDate, attFileDutyDateShifts);
            //次日和第三天的班次
            AttFileDutyDateShift nextDateShiftInfo = filterShift(attFileBoId, WTCDateUtils.addDays(dutyDate, 1), attFileDutyDateShifts);
            // Next-day and third-day shifts may be null. They only shape the end of the timeline
            // and add their working segments to the excluded time.
            AttFileDutyDateShift afterNextDateShiftInfo = filterShift(attFileBoId, WTCDateUtils.addDays(dutyDate, 2), attFileDutyDateShifts);
            // Only the duty day's shift is required; without it the entry fails with
            // FAIL_NOT_SHIFT.
            if (dutyDateShiftInfo == null || dutyDateShiftInfo.getShift() == null) {
                otTimeBucketResultList.add(OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_SHIFT, otTimeBucket));
                continue;
            }
            //当前班次明细中需要排除的时段+已存在加班时的时段
            List<OtTimeBucket> existBucketEntryTmp = new ArrayList<>(10);
            // Excluded time is the non-break, non-overtime working segments of all three days plus
            // everything already taken. The overtime can therefore land only in time that is
            // neither working time nor used by another bucket.
            existBucketEntryTmp.addAll(getExistBucketByShift(Lists.newArrayList(dutyDateShiftInfo, nextDateShiftInfo, afterNextDateShiftInfo)));
            existBucketEntryTmp.addAll(existTimeBucketTmp);

            //根据班次和刷卡获取初始时间轴
            Tuples.Tuple2<LocalDateTime, LocalDateTime> initTimeLine = getInitTimeLine(dutyDateShiftInfo, nextDateShiftInfo, afterNextDateShiftInfo, effectCardInfoForOff);
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getOtTimeBucketByScEntryDy initTimeLine={}", initTimeLine);
            }
            //没有获取到时间轴，说明此天没有排班情况
            if (initTimeLine.item1 == null || initTimeLine.item2 == null) {
                // Reached, for example, when the duty day is an off shift without plan and no card
                // point was found. The result is built with getSuccessResult, but its code and
                // message are then set to FAIL_NOT_PLAN_TIMEBUCKET. The bucket gets bill, entry
                // and work date but no start or end.
                otTimeBucket.setBillId(billId);
                otTimeBucket.setId(entryDy.getLong("id"));
                otTimeBucket.setWorkTime(WTCDateUtils.toLocalDateTime(dutyDate));
                OtTimeBucketResult successResult = OtTimeBucketResult.getSuccessResult(otTimeBucket);
                successResult.setResultCode(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET.getNumber());
                successResult.setResultMsg(OtTimeBucketResultEnum.FAIL_NOT_PLAN_TIMEBUCKET.getDesc());
                otTimeBucketResultList.add(successResult);
                continue;
            }
            // The initial timeline starts unsplit; filterByExistTimeBucket marks it once a taken
            // bucket cuts it.
            TimeInfo timeInfo = new TimeInfo(initTimeLine.item1, initTimeLine.item2);

            //通过已存在的加班时来切割时间轴，最终的时间轴，若时间轴的大小不够时表示无法加班补休
            Tuples.Tuple2<Boolean, List<TimeInfo>> allCanUseTime = filterByExistTimeBucket(Lists.newArrayList(timeInfo), existBucketEntryTmp);
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getOtTimeBucketByScEntryDy timeInfo={},existBucketEntryTmp = {},allCanUseTime={}", timeInfo, JSON.toJSONString(existBucketEntryTmp), JSON.toJSON(allCanUseTime));
                LOG.debug("OtTimeBucketService_getOtTimeBucketByScEntryDy timeInfo={},existBucketEntryTmp = {},allCanUseTime = {}", timeInfo, existBucketEntryTmp, allCanUseTime.item2);
            }

            // First-fit placement. The returned bucket, success or failure, joins the local taken
            // list so the next entry sees it.
            OtTimeBucketResult entryDyBucketResult = getEntryDyBucketResult(otTimeSec, allCanUseTime.item2, dutyDate, employeeId, billId, entryDy.getLong("id"));
            otTimeBucketResultList.add(entryDyBucketResult);
            //将结果放入当前的待处理的集合查重
            existTimeBucketTmp.add(entryDyBucketResult.getOtTimeBucket());
        }
        return otTimeBucketResultList;
    }

    /**
     * 将每天班次的中的时间段数据，转换为一天的结果
     * 方便统一校验
     */
    private List<OtTimeBucket> getExistBucketByShift(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        // Turns the working segments of the given shifts into buckets that act as excluded time.
        // Null entries, shifts missing either part, and off shifts add nothing.
        if (CollectionUtils.isEmpty(attFileDutyDateShifts)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = new ArrayList<>(10);
        for (AttFileDutyDateShift attFileDutyDateShift : attFileDutyDateShifts) {
            if (attFileDutyDateShift == null) {
                continue;
            }
            Shift shift = attFileDutyDateShift.getShift();
            DutyShift dutyShift = attFileDutyDateShift.getDutyShift();

            if (shift == null || dutyShift == null) {
                continue;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("shift.is off = {},dutyShift.date = {}", shift.isOff(), dutyShift.getRosterDate());
            }
            //休息班次进行跳过
            if (shift.isOff()) {
                // Off shifts are skipped even when they carry a plan, so their segments never
                // exclude time here.
                continue;
            }

            //获取到排班中的正常时段和休息时段
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(attFileDutyDateShift.getDutyShift(), attFileDutyDateShift.getShift());
            //不校验休息类型和加班类型的时段
            List<String> unVerifyTypeCodeList = Lists.newArrayList(OutWorkType.BREAK.code, OutWorkType.OT.code);
            // Each tuple is (segment type code, absolute start, absolute end). Only types other
            // than BREAK and OT are kept, so break and overtime segments stay open for overtime.
            for (Tuples.Tuple3<String, Date, Date> shiftInfo : shiftDetailAbsoluteTime) {
                //非校验类型直接跳过，如加班休息时段
                if (unVerifyTypeCodeList.contains(shiftInfo.item1)) {
                    continue;
                }
                OtTimeBucket otTimeBucket = new OtTimeBucket();
                // A missing start or end is left unset, and splitTimeLine treats such a bucket as
                // cutting nothing.
                if (shiftInfo.item2 != null) {
                    otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(shiftInfo.item2));
                }
                if (shiftInfo.item3 != null) {
                    otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(shiftInfo.item3));
                }
                result.add(otTimeBucket);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("OtTimeBucketService_getExistBucketByShift result={}", result);
            // Serialisation is only for the debug log; a failure is logged and swallowed so it
            // cannot affect the result.
            try {
                LOG.debug("OtTimeBucketService_getExistBucketByShift attFileDutyDateShifts={}", WTCSerializationUtils.toJsonString(attFileDutyDateShifts));
            } catch (Exception e) {
                LOG.debug("OtTimeBucketService_getExistBucketByShift attFileDutyDateShifts to json error");
            }
        }
        return result;
    }

    /**
     * 根据前面返回的情况处理当前的加班时结果的处理
     *
     * @param sec               加班时长（秒）
     * @param allCanUseTimeList 所有可以使用的时间轴
     * @param dutyDate          归属日期
     * @param employeeBoId      员工
     * @param billId            转换单
     * @param entryId           转换单明细id
     * @return 当前加班时
     */
    private OtTimeBucketResult getEntryDyBucketResult(long sec, List<TimeInfo> allCanUseTimeList, Date dutyDate, long employeeBoId, Long billId, Long entryId) {
        // The bucket gets ids and the work date before placement, so a failure result still names
        // its bill, entry and day.
        OtTimeBucket otTimeBucket = new OtTimeBucket();
        otTimeBucket.setBillId(billId);
        otTimeBucket.setId(entryId);
        otTimeBucket.setEmployeeBoId(employeeBoId);
        otTimeBucket.setWorkTime(WTCDateUtils.toLocalDateTime(dutyDate));

        // An empty list means taken time covers the whole timeline.
        if (CollectionUtils.isEmpty(allCanUseTimeList)) {
            return OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET, otTimeBucket);
        }

        // Pieces arrive sorted by start, so this is first fit in time order. Example: with sec
        // 3600 and pieces 18:00–18:30 and 19:00–22:00, the first (1800 s) is skipped and
        // 19:00–20:00 is returned.
        for (TimeInfo allCanUseTime : allCanUseTimeList) {
            Duration duration = Duration.between(allCanUseTime.getStartTime(), allCanUseTime.getEndTime());
            long seconds = duration.getSeconds();
            // Equal length is enough: a 3600 s piece exactly fits a 3600 s request.
            if (seconds >= sec) {
                otTimeBucket.setStartTime(allCanUseTime.getStartTime());
                otTimeBucket.setEndTime(allCanUseTime.getStartTime().plusSeconds(sec));
                return OtTimeBucketResult.getSuccessResult(otTimeBucket);
            }
        }

        // Reached when every piece is shorter than the request; free time is never combined across
        // pieces.
        return OtTimeBucketResult.getFailResult(OtTimeBucketResultEnum.FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET, otTimeBucket);
    }

    /**
     * 判断一个时间轴中是否存在足够的时间轴
     * 根据时间轴的切割进行处理，获取最终可以用来判断转换的临时时间轴
     *
     * @param needFilterTimeInfo 待判定的时间轴
     * @param existTimeBucket    存在的加班时
     * @return （是否发生切割，切割后的临时时间轴的集合）
     */
    private Tuples.Tuple2<Boolean, List<TimeInfo>> filterByExistTimeBucket(List<TimeInfo> needFilterTimeInfo, List<OtTimeBucket> existTimeBucket) {
        // Removes taken time from the timelines recursively. Each timeline is checked against the
        // buckets in order. The first bucket that changes it marks it split, and the pieces are
        // checked again against all buckets, including ones already passed. A timeline that no
        // bucket changes is kept whole.
        List<TimeInfo> result = new ArrayList<>(10);

        if (CollectionUtils.isEmpty(needFilterTimeInfo)) {
            return new Tuples.Tuple2<>(Boolean.FALSE, result);
        }

        boolean haveChange = false;
        // Example: timeline 18:00 to 09:00 next day with taken bucket 20:00–21:00 gives pieces
        // 18:00–20:00 and 21:00–09:00. In the recursive pass the same bucket only touches their
        // edges, splitTimeLine reports no change, and both pieces are kept.
        for (TimeInfo timeInfo : needFilterTimeInfo) {
            LocalDateTime startTime = timeInfo.getStartTime();
            LocalDateTime endTime = timeInfo.getEndTime();

            boolean passAllExistTimeBucket = true;
            //将时间轴进行分割重新跑一次所有的规则
            for (OtTimeBucket otTimeBucket : existTimeBucket) {
                //已切割过的时间轴不再参与判断
                if (timeInfo.isSplit()) {
                    // Once split, the remaining buckets are skipped for this timeline, because the
                    // recursive call already applied all of them to its pieces. The flag is set on
                    // the caller's TimeInfo object itself.
                    continue;
                }
                // A change is reported only when the bucket actually moves a bound or removes the
                // timeline; a bucket that merely touches an edge leaves it as is.
                Tuples.Tuple2<Boolean, List<TimeInfo>> splitTimeLineList = splitTimeLine(startTime, endTime, otTimeBucket.getStartTime(), otTimeBucket.getEndTime());
                if (splitTimeLineList.item1) {
                    // 代表切割过程中的集合重新校验一次
                    timeInfo.setSplit(true);
                    haveChange = true;
                    //重新判断新生成的轴，只要是调用此方法，表示已经切割过，就不用再次添加此条时间进行校验了
                    passAllExistTimeBucket = false;
                    // Recursion ends because an unchanged piece is added as is, and pieces only
                    // shrink or vanish. Only the nested piece list is used; its change flag is
                    // dropped.
                    result.addAll(filterByExistTimeBucket(splitTimeLineList.item2, existTimeBucket).item2);
                }
            }
            // A timeline whose split gave only zero-length pieces adds nothing, which is how a
            // fully covered timeline disappears.
            if (passAllExistTimeBucket) {
                result.add(timeInfo);
            }
        }

        //按开始时间排序，开始时间为空的排在最后
        result.sort(new Comparator<TimeInfo>() {
            @Override
            public int compare(TimeInfo o1, TimeInfo o2) {
                // A null start is mapped to the maximum end date so it sorts last;
                // getEntryDyBucketResult depends on this start order.
                LocalDateTime o1Date = o1.getStartTime() == null ? WTCDateUtils.toLocalDateTime(WTCDateUtils.getMaxEndDate()) : o1.getStartTime();
                LocalDateTime o2Date = o2.getStartTime() == null ? WTCDateUtils.toLocalDateTime(WTCDateUtils.getMaxEndDate()) : o2.getStartTime();
                return o1Date.compareTo(o2Date);
            }
        });
        // haveChange is true when any bucket cut any timeline at this level; the caller here reads
        // only the piece list.
        return new Tuples.Tuple2<>(haveChange, result);
    }

    /**
     * 用切割时间轴切割被切割时间轴
     *
     * @param startTimeLine      被切割时间轴的起点
     * @param endTimeLine        被切割时间轴的终点
     * @param splitStartTimeLine 切割时间轴的起点，
     * @param splitEndTimeLine   切割时间轴的终点
     * @return （是否发生变化，切割后起点终点不相同的时间轴）
     */
    private Tuples.Tuple2<Boolean, List<TimeInfo>> splitTimeLine(LocalDateTime startTimeLine, LocalDateTime endTimeLine, LocalDateTime splitStartTimeLine, LocalDateTime splitEndTimeLine) {
        // Cuts one timeline by one bucket. Examples with timeline 18:00–22:00: bucket 19:00–20:00
        // gives 18:00–19:00 and 20:00–22:00; 17:00–19:00 gives 19:00–22:00; 21:00–23:00 gives
        // 18:00–21:00; 23:00–23:30 leaves 18:00–22:00.
        List<TimeInfo> result = Lists.newArrayListWithExpectedSize(10);

        // Comparisons run on Date values converted from the arguments, while the returned pieces
        // reuse the original LocalDateTime values.
        Date start = WTCDateUtils.toDate(startTimeLine);
        Date end = WTCDateUtils.toDate(endTimeLine);

        Date splitStart = WTCDateUtils.toDate(splitStartTimeLine);
        Date splitEnd = WTCDateUtils.toDate(splitEndTimeLine);

        // A bucket without a start or an end cuts nothing and reports no change.
        if (splitStart == null || splitEnd == null) {
            //切割的值存在空直接返回原始的时间轴
            return new Tuples.Tuple2<>(Boolean.FALSE, Lists.newArrayList(new TimeInfo(startTimeLine, endTimeLine)));
        }

        // betweenTimeEquals includes both ends. A bucket starting exactly at end gives the
        // unchanged whole timeline; one starting exactly at start and reaching end gives a
        // zero-length piece that is dropped below.
        if (WTCDateUtils.betweenTimeEquals(splitStart, start, end) && !splitEnd.before(end)) {
            // split的起点在[start,end]内，且终点不早于end
            // 起点至split的起点
            result.add(new TimeInfo(startTimeLine, splitStartTimeLine));
        } else if (WTCDateUtils.betweenTimeEquals(splitStart, start, end) && splitEnd.before(end)) {
            // split的起点在[start,end]内，且终点早于end
            // 起点至split的起点
            // split的终点至end
            result.add(new TimeInfo(startTimeLine, splitStartTimeLine));
            // The bucket ends strictly before end here, so this second piece is never empty; the
            // first is empty when the bucket starts exactly at start.
            result.add(new TimeInfo(splitEndTimeLine, endTimeLine));
        } else if (splitStart.before(start) && WTCDateUtils.betweenTimeEquals(splitEnd, start, end)) {
            //split的起点在start的左侧
            //split的终点在start，end的中间
            result.add(new TimeInfo(splitEndTimeLine, endTimeLine));
        } else if (splitStart.before(start) && splitEnd.before(start)) {
            //split整体在start的左侧
            result.add(new TimeInfo(startTimeLine, endTimeLine));
        } else if (splitStart.before(start) && splitEnd.after(end)) {
            //split的起点在start的左侧
            //split的终点在end的右侧，整段被占用
        } else if (!splitStart.after(end)) {
            // 以上情况均未命中时无法匹配
            throw new KDBizException(ResManager.loadKDString("无法匹配切割情况。",
                    "OtTimeBucketService_1", "wtc-wtom-business", new Object[]{}));
        } else {
            //split整体在end的右侧
            result.add(new TimeInfo(startTimeLine, endTimeLine));
        }

        // The change flag is computed before zero-length pieces are removed, so a timeline cut to
        // nothing reports a change with an empty list, and filterByExistTimeBucket then drops it.
        boolean haveChange = result.size() != 1 || !result.get(0).getStartTime().equals(startTimeLine) || !result.get(0).getEndTime().equals(endTimeLine);
        return new Tuples.Tuple2<>(haveChange, result.stream().filter(timeInfo -> !timeInfo.getStartTime().
                equals(timeInfo.getEndTime())).collect(Collectors.toList()));
    }

    /**
     * 获取初始的时间轴
     *
     * @param dutyDateShiftInfo          待检验的班次数据
     * @param nextDateShiftInfo          次日的班次数据
     * @param afterNextDateShiftInfo     第三天的班次数据
     * @param effectCardInfoForOff       刷卡情况
     * @return （开始时间轴，结束时间轴）
     */
    private Tuples.Tuple2<LocalDateTime, LocalDateTime> getInitTimeLine(AttFileDutyDateShift dutyDateShiftInfo,
                                                                        AttFileDutyDateShift nextDateShiftInfo,
                                                                        AttFileDutyDateShift afterNextDateShiftInfo,
                                                                        Map<String, Date> effectCardInfoForOff) {
        // The start depends on the duty-day shift. An off shift without plan starts at the
        // effective card point, or yields (null, null) when there is none. An off shift with plan
        // starts at the card point, or else at its first segment start. Any other shift starts at
        // its first segment start and ignores the card point.
        LocalDateTime timeLineStart = null;
        LocalDateTime timeLineEnd;

        Shift shift = dutyDateShiftInfo.getShift();
        DutyShift dutyShift = dutyDateShiftInfo.getDutyShift();
        long attFileBoId = dutyDateShiftInfo.getAttFileBoId();
        Date shiftDate = dutyDateShiftInfo.getDutyDate();

        if (LOG.isDebugEnabled()) {
            LOG.debug("OtTimeBucketService_getInitTimeLine shiftDate = {}", shiftDate);
        }
        if (shift.isOff() && shift.getOffNonPlan()) {
            // Card points are looked up by the key getCardPointKey builds from attendance file and
            // duty date, so the map is expected to use keys from that same method.
            Date cardPoint = effectCardInfoForOff.get(OTApplyBillCommonService.getInstance().getCardPointKey(attFileBoId, shiftDate));
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getInitTimeLine is off,no plan,cardPoint = {}", cardPoint);
            }
            if (cardPoint == null) {
                //休息班次且休息班次无排班时，无刷卡数据不处理
                return new Tuples.Tuple2<>(null, null);
            }
            timeLineStart = WTCDateUtils.toLocalDateTime(cardPoint);
        } else if (shift.isOff() && !shift.getOffNonPlan()) {
            //处理休息班次且休息班次有排班的情况，有刷卡用刷卡，无刷卡用休息班次的开始
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
            // A shift with a plan has to return segments; an empty list raises a business
            // exception rather than giving an empty timeline.
            if (CollectionUtils.isEmpty(shiftDetailAbsoluteTime)) {
                throw new KDBizException(ResManager.loadKDString("班次数据异常，有时段的数据返回分段数据不能为空。",
                        "OtTimeBucketService_2", "wtc-wtom-business", new Object[]{}));
            }
            Date cardPoint = effectCardInfoForOff.get(OTApplyBillCommonService.getInstance().getCardPointKey(attFileBoId, shiftDate));
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getInitTimeLine is off,no havePlan,cardPoint = {}", cardPoint);
            }
            if (cardPoint != null) {
                timeLineStart = WTCDateUtils.toLocalDateTime(cardPoint);
            } else {
                timeLineStart = WTCDateUtils.toLocalDateTime(shiftDetailAbsoluteTime.get(0).item2);
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getInitTimeLine normal shift");
            }
            //正常班次，时间轴的开始是第一段的开始
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
            if (CollectionUtils.isEmpty(shiftDetailAbsoluteTime)) {
                throw new KDBizException(ResManager.loadKDString("班次数据异常，有时段的数据返回分段数据不能为空。",
                        "OtTimeBucketService_2", "wtc-wtom-business", new Object[]{}));
            }
            timeLineStart = WTCDateUtils.toLocalDateTime(shiftDetailAbsoluteTime.get(0).item2);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("OtTimeBucketService_getInitTimeLine timeLineStart = {}", timeLineStart);
        }
        // The end is computed the same way whether the start came from a card point or a segment,
        // so the timeline's length depends on the following days' shifts.
        timeLineEnd = getInitTimeLine_end(dutyDateShiftInfo, nextDateShiftInfo, afterNextDateShiftInfo, timeLineStart);

        return new Tuples.Tuple2<>(timeLineStart, timeLineEnd);
    }

    /**
     * 获取时间轴的结束
     *
     * @param dutyDateShift             第一天的班次
     * @param nextDateShiftInfo         第二天的班次
     * @param afterNextDateShiftInfo    第三天的班次
     * @param timeLineStart             时间轴的开始
     * @return 时间轴的结束
     */
    private LocalDateTime getInitTimeLine_end(AttFileDutyDateShift dutyDateShift,
                                              AttFileDutyDateShift nextDateShiftInfo,
                                              AttFileDutyDateShift afterNextDateShiftInfo,
                                              LocalDateTime timeLineStart) {
        // Picks the end by which following-day shifts exist. Without a next-day shift, the end is
        // 24 hours after the duty day's last segment end, capped by the third day. Without a
        // third-day shift, the end is the end of the next day. Otherwise getNormalTimeLine_end
        // decides.
        List<Tuples.Tuple3<String, Date, Date>> dutyDateShiftDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyDateShift.getDutyShift(), dutyDateShift.getShift());

        if (nextDateShiftInfo == null || nextDateShiftInfo.getShift() == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService getInitTimeLine_end enter nextShift is null");
            }
            // A null start raises a business exception here, since the 24-hour fallback is
            // computed from it.
            if (timeLineStart == null) {
                LOG.warn("数据异常，切割开始时间不可为空。");
                throw new KDBizException(ResManager.loadKDString("数据异常，切割开始时间不可为空。",
                        "OtTimeBucketService_4", "wtc-wtom-business", new Object[]{}));
            }
            //取当天最后一段结束后24小时与第三天班次开始两者中较小的值
            LocalDateTime addTwentyFour = timeLineStart.plusHours(24L);
            // Example: the last segment ends 18:00 on day 1, giving 18:00 on day 2. A third-day
            // first segment at 09:00 on day 3 is later, so 18:00 on day 2 is kept.
            if (WTCCollections.isNotEmpty(dutyDateShiftDetail)) {
                // For one or more segments this always picks the last one; the size check only
                // maps size 1 to index 0, which size minus one gives too.
                int lastIndex = dutyDateShiftDetail.size() > 1 ? dutyDateShiftDetail.size() - 1 : 0;
                addTwentyFour = WTCDateUtils.toLocalDateTime(dutyDateShiftDetail.get(lastIndex).item3).plusHours(24L);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService getInitTimeLine_end addTwentyFour.1  = {}", addTwentyFour);
            }
            // The default cap is the maximum end date, so a missing third-day shift does not limit
            // the end.
            LocalDateTime afterNextShiftBegin = WTCDateUtils.toLocalDateTime(WTCDateUtils.getMaxEndDate());
            if (afterNextDateShiftInfo != null && afterNextDateShiftInfo.getShift() != null) {
                List<Tuples.Tuple3<String, Date, Date>> afterNextShiftDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(afterNextDateShiftInfo.getDutyShift(), afterNextDateShiftInfo.getShift());

                Shift afterNextShift = afterNextDateShiftInfo.getShift();
                // An off third day without plan caps at its day end. Otherwise the cap is its
                // first segment start, and an empty segment list raises a business exception.
                if (afterNextShift.isOff() && afterNextShift.getOffNonPlan()) {
                    // 无明细时取当天的结束时间
                    afterNextShiftBegin = WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayEnd(afterNextDateShiftInfo.getDutyDate()));
                } else {
                    if (CollectionUtils.isEmpty(afterNextShiftDetail)) {
                        LOG.warn("班次数据异常，有时段的数据返回分段数据不能为空。");
                        throw new KDBizException(ResManager.loadKDString("班次数据异常，有时段的数据返回分段数据不能为空。",
                                "OtTimeBucketService_2", "wtc-wtom-business", new Object[]{}));
                    }
                    //选取第一段的开始时间
                    Optional<Tuples.Tuple3<String, Date, Date>> eleFromList = WTCCollectionIndexUtil.getEleFromList(afterNextShiftDetail, 0);
                    if (eleFromList.isPresent()) {
                        afterNextShiftBegin = WTCDateUtils.toLocalDateTime(eleFromList.get().item2);
                    }
                }
            }
            // The earlier of the two wins; when they are equal the cap is used.
            addTwentyFour = addTwentyFour.isBefore(afterNextShiftBegin) ? addTwentyFour : afterNextShiftBegin;
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService getInitTimeLine_end addTwentyFour.2 = {}", addTwentyFour);
            }
            return addTwentyFour;
        }
        if (afterNextDateShiftInfo == null || afterNextDateShiftInfo.getShift() == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService getInitTimeLine_end enter afterNextDateShiftInfo is null");
            }
            // The next day exists but the third does not. An off next day without plan runs the
            // timeline to that day's end.
            if (nextDateShiftInfo.getShift().isOff() && nextDateShiftInfo.getShift().getOffNonPlan()) {
                // 无明细时取当天的结束时间
                return WTCDateUtils.toLocalDateTime(WTCDateUtils.getDayEnd(nextDateShiftInfo.getDutyDate()));
            }
            List<Tuples.Tuple3<String, Date, Date>> afterDutyDateShiftDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(nextDateShiftInfo.getDutyShift(), nextDateShiftInfo.getShift());
            if (CollectionUtils.isEmpty(afterDutyDateShiftDetail)) {
                LOG.warn("班次数据异常，有时段的数据返回分段数据不能为空。");
                throw new KDBizException(ResManager.loadKDString("班次数据异常，有时段的数据返回分段数据不能为空。",
                        "OtTimeBucketService_2", "wtc-wtom-business", new Object[]{}));
            }

            //选取次日的最后一段明细
            int lastIndex = afterDutyDateShiftDetail.size() > 1 ?
                    afterDutyDateShiftDetail.size() - 1 :
                    0;
            // Otherwise the timeline runs to the end of the next day's last segment, not to its
            // first start as in the case with all three shifts.
            return WTCDateUtils.toLocalDateTime(afterDutyDateShiftDetail.get(lastIndex).item3);
        }

        // 正常情况下的班次获取
        return getNormalTimeLine_end(dutyDateShift, nextDateShiftInfo, afterNextDateShiftInfo);
    }

    /**
     * Used when all three days have a shift, and ends the timeline where work resumes. If the next
     * day is not off, it ends at that day's first segment start. If the next day is off and the
     * third works or has a plan, it ends at the third day's first segment start. If the next day
     * is off and the third is off without plan, it ends at the end of the next day.
     */
    private LocalDateTime getNormalTimeLine_end(AttFileDutyDateShift dutyDateShift,
                                                AttFileDutyDateShift nextDateShiftInfo,
                                                AttFileDutyDateShift afterNextDateShiftInfo) {

        Date shiftDutyDate = dutyDateShift.getDutyDate();
        Shift nextShift = nextDateShiftInfo.getShift();
        Shift afterNextShift = afterNextDateShiftInfo.getShift();

        Date endTime = null;
        if (nextShift.isOff() && afterNextShift.isOff() && afterNextShift.getOffNonPlan()) {
            //次日休息且第三天为无排班的休息班次，取次日的结束时间
            endTime = WTCDateUtils.getDayEnd(WTCDateUtils.addDays(shiftDutyDate, 1));
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getNormalTimeLine_end  nextShift.isOff() && afterNextShift.isOff() && afterNextShift.getOffNonPlan(),endTime = {}", endTime);
            }
        } else if (nextShift.isOff() && (!afterNextShift.isOff() || (afterNextShift.isOff() && !afterNextShift.getOffNonPlan()))) {
            List<Tuples.Tuple3<String, Date, Date>> afterNextDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(afterNextDateShiftInfo.getDutyShift(), afterNextDateShiftInfo.getShift());
            if (CollectionUtils.isEmpty(afterNextDetail)) {
                throw new KDBizException(ResManager.loadKDString("班次数据异常，有时段的数据返回分段数据不能为空。",
                        "OtTimeBucketService_2", "wtc-wtom-business", new Object[]{}));
            }
            endTime = afterNextDetail.get(0).item2;
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getNormalTimeLine_end  nextShift.isOff() && (!afterNextShift.isOff() || (afterNextShift.isOff() && !afterNextShift.getOffNonPlan())) ," +
                        "afterNextDetail = {},endTime= {}", afterNextDetail, endTime);
            }
        } else if ((!nextShift.isOff()) || (nextShift.isOff() && !nextShift.getOffNonPlan())) {
            // A next day that is off always falls into one of the branches above, so this branch
            // runs only for a next day that is not off.
            List<Tuples.Tuple3<String, Date, Date>> nextDetail = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(nextDateShiftInfo.getDutyShift(), nextDateShiftInfo.getShift());
            if (CollectionUtils.isEmpty(nextDetail)) {
                throw new KDBizException(ResManager.loadKDString("班次数据异常，有时段的数据返回分段数据不能为空。",
                        "OtTimeBucketService_2", "wtc-wtom-business", new Object[]{}));
            }
            endTime = nextDetail.get(0).item2;
            if (LOG.isDebugEnabled()) {
                LOG.debug("OtTimeBucketService_getNormalTimeLine_end  (!nextShift.isOff() || (nextShift.isOff() && !nextShift.getOffNonPlan())) ," +
                        "nextDetail = {},endTime= {}", nextDetail, endTime);
            }
        }

        // Every combination reaches a branch, so endTime is null here only when the chosen segment
        // has no start time.
        if (endTime == null) {
            throw new KDBizException(ResManager.loadKDString("计算时段场景未处理，请联系开发人员。",
                    "OtTimeBucketService_3", "wtc-wtom-business", new Object[]{}));
        }

        return WTCDateUtils.toLocalDateTime(endTime);
    }

    /**
     * 过滤出班次记录
     *
     * @param attFileBoId            考勤人员
     * @param dutyDate               班次日期
     * @param attFileDutyDateShifts  已有班次数据
     * @return 班次信息
     */
    private AttFileDutyDateShift filterShift(long attFileBoId, Date dutyDate, List<AttFileDutyDateShift> attFileDutyDateShifts) {
        // Looks up the shift for one attendance file and calendar day; a null date gives no shift.
        if (dutyDate == null) {
            return null;
        }
        List<AttFileDutyDateShift> collect = attFileDutyDateShifts.stream().filter(attFileDutyDateShift -> {
            Date shiftDutyDate = attFileDutyDateShift.getDutyDate();
            if (shiftDutyDate == null) {
                return false;
            }
            // Dates are compared as yyyy-MM-dd strings, so the time of day of either value is
            // ignored.
            return attFileDutyDateShift.getAttFileBoId() == attFileBoId
                    && HRDateTimeUtils.format(dutyDate, "yyyy-MM-dd")
                    .equals(HRDateTimeUtils.format(shiftDutyDate, "yyyy-MM-dd"));
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            return null;
        }
        // When several shifts match the same file and day, the first in list order is used.
        return collect.get(0);
    }

    /**
     * 时间轴
     */
    private static class TimeInfo {
        //开始时间
        private LocalDateTime startTime;
        //结束时间
        private LocalDateTime endTime;
        //是否发生过切割
        private boolean isSplit;

        /**
         * A timeline piece between two points. isSplit starts false and is set by
         * filterByExistTimeBucket on the very object it was given.
         */
        public TimeInfo(LocalDateTime startTime, LocalDateTime endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.isSplit = false;
        }

        public LocalDateTime getStartTime() {
            return startTime;
        }

        public void setStartTime(LocalDateTime startTime) {
            this.startTime = startTime;
        }

        public LocalDateTime getEndTime() {
            return endTime;
        }

        public void setEndTime(LocalDateTime endTime) {
            this.endTime = endTime;
        }

        /**
         * Read by filterByExistTimeBucket to stop testing more buckets against a timeline that has
         * already been cut.
         */
        public boolean isSplit() {
            return isSplit;
        }

        public void setSplit(boolean split) {
            isSplit = split;
        }

        @Override
        public String toString() {
            // This text is what the debug log lines print for timelines.
            return "TimeInfo{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", isSplit=" + isSplit +
                    '}';
        }
    }
}
