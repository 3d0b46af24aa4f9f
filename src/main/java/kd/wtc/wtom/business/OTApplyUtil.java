/*
 * Static helpers for overtime application bills. They find the earliest or latest duty date across
 * bill entries, build query filters for other in-progress bills of the same employees, and group
 * entries by duty day and employee. They also turn bill entries and leave results into
 * OtTimeBucket lists, test entries for overlap, derive allowed duty dates from roster shifts,
 * compute the overlap of two ranges, split and merge time lines per day, and narrow F7 selection
 * lists. Entry and field names are resolved per bill type through
 * OTApplyBillAssemblyResultService.getEntryInfoByType, so one routine serves both entry layouts.
 * Apart from the logger, no state is shared: every method works only on its arguments and the
 * services it calls.
 */
package kd.wtc.wtom.business;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.model.worktimebucket.BillBucketEnum;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * Holds only static methods and needs no instance; each call stands on its own, so callers may use
 * the methods in any order.
 */
public class OTApplyUtil {

    /**
     * Records warnings for incomplete input (missing times, empty roster data) and info or debug
     * traces of the F7 filters that are built.
     */
    private static final Log LOG = LogFactory.getLog(OTApplyUtil.class);

    /**
     * @description 获取加班单中最小的所属工作日,为空时返回null
     */
    public static Date getMinBelongDate(List<DynamicObject> dynamicObjectList,int addDay) {
        // The earliest duty date is shifted by addDay. For example, with an earliest duty day D
        // and addDay -1 the result is D minus one day; an empty list, or entries without duty
        // dates, give null.
        Date minDate = getOtApplyEntryMaxOrMin(dynamicObjectList,true);
        return minDate == null ? null : HRDateTimeUtils.addDay(minDate, addDay);
    }

    /**
     * @description 获取加班单中最大的所属工作日,为空时返回null
     */
    public static Date getMaxBelongDate(List<DynamicObject> dynamicObjectList, int addDay) {
        // Mirrors getMinBelongDate with the latest duty date, so an addDay of 1 turns a latest day
        // D into D plus one.
        Date maxDate = getOtApplyEntryMaxOrMin(dynamicObjectList,false);
        return maxDate == null ? null : HRDateTimeUtils.addDay(maxDate, addDay);
    }

    /**
     * Scans every entry of every bill and keeps the earliest or latest duty date. The entry
     * collection and duty-date field are looked up from each bill's own otapplytype, so mixed bill
     * types in one list are handled. The list must not be null, and an empty list returns null.
     */
    private static Date getOtApplyEntryMaxOrMin(List<DynamicObject> dynamicObjectList,boolean isMin) {
        Date resultDate = null;

        for (DynamicObject otDy : dynamicObjectList) {
            String otApplyType = otDy.getString("otapplytype");
            Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otApplyType);
            DynamicObjectCollection entries = otDy.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
            for (DynamicObject entry : entries) {
                Date duty = entry.getDate(entryInfoByType.get("DUTY_DAY_NAME"));
                // While resultDate is still null both flags are true, so a null duty date can be
                // stored. The next entry then replaces it, and a null duty date is never chosen
                // over a real one. For example, duty dates null, D+2, D give D+2 then D when isMin
                // is true.
                boolean smallThan = resultDate == null || (duty != null && (duty.compareTo(resultDate) < 0));
                boolean largerThan = resultDate == null || (duty != null && (duty.compareTo(resultDate) > 0));
                if (isMin && smallThan) {
                    resultDate = duty;
                } else if (!isMin && largerThan) {
                    resultDate = duty;
                }
            }
        }
        return resultDate;
    }

    /**
     * 取所属工作日与按上下班申请分录中加班日期两者的最小值或最大值
     */
    public static Date getOtApplyEntryMaxOrMinWithScSelectDate(List<DynamicObject> dynamicObjectList, boolean isMin) {
        // The duty-day extreme is taken over all bills through getMinBelongDate or
        // getMaxBelongDate with no day offset. The user-entered otdate extreme is taken only from
        // the entries of OT_SC bills, and the two are then combined.
        Date oriDate = null;
        if(isMin) {
            oriDate = getMinBelongDate(dynamicObjectList,0);
        } else {
            oriDate = getMaxBelongDate(dynamicObjectList,0);
        }
        Date resultDate = null;
        for (DynamicObject otDy : dynamicObjectList) {
            String otApplyType = otDy.getString("otapplytype");
            // Only bills whose otapplytype equals the OT_SC number carry an otdate entry field, so
            // other bill types are skipped here but still count in oriDate above.
            if (!OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                continue;
            }
            DynamicObjectCollection entries = otDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (DynamicObject entry : entries) {
                Date userSetDutyDate = entry.getDate("otdate");
                // Same null handling as getOtApplyEntryMaxOrMin: a null otdate can sit in
                // resultDate only until the next entry replaces it.
                boolean smallThan = resultDate == null || (userSetDutyDate != null && (userSetDutyDate.compareTo(resultDate) < 0));
                boolean largerThan = resultDate == null || (userSetDutyDate != null && (userSetDutyDate.compareTo(resultDate) > 0));
                if (isMin && smallThan) {
                    resultDate = userSetDutyDate;
                } else if (!isMin && largerThan) {
                    resultDate = userSetDutyDate;
                }
            }
        }

        // If either side found no date the other side is returned as is, so the result is null
        // only when both are null.
        if(oriDate == null) {
            return resultDate;
        }

        if(resultDate == null) {
            return oriDate;
        }

        // Ties keep oriDate. For example, with isMin true, a duty day D and an otdate D-1, the
        // otdate D-1 wins; with both on D, oriDate is returned.
        if(isMin) {
           if(resultDate.before(oriDate)) {
               return resultDate;
           } else {
               return oriDate;
           }
        } else {
            if(resultDate.after(oriDate)) {
                return resultDate;
            } else {
                return oriDate;
            }
        }
    }

    /**
     * Builds five filters for in-progress bills of the given employees that have an sdentry duty
     * date inside [fromDate, toDate], inclusive at both ends. Bills whose ids are in
     * dynamicObjects are excluded, as are bills with iscancel true.
     */
    public static QFilter [] getQuerySdentryWorkCondition(Collection<Long> employBoIds,
                                                          Date fromDate, Date toDate, Collection<DynamicObject> dynamicObjects) {
        QFilter attEmployeeIdsFilter = new QFilter("employee", "in",employBoIds);
        // 获取可剔除的加班单
        List<Long> pkIds = dynamicObjects.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        QFilter noContainPkIdsFilter = new QFilter("id", "not in", pkIds);

        QFilter billStatus = getBillStatusQFilter();

        QFilter dentryDateFilter = new QFilter("sdentry.otdutydate", "<=", toDate).and(
            new QFilter("sdentry.otdutydate", ">=", fromDate));
        QFilter isNotChange = new QFilter("iscancel", "=",Boolean.FALSE);
        // The filters are returned separately in the array rather than joined, in the order
        // employee, date window, status, excluded ids, cancel flag.
        return new QFilter[] { attEmployeeIdsFilter, dentryDateFilter, billStatus, noContainPkIdsFilter, isNotChange };
    }

    /**
     * Same as getQuerySdentryWorkCondition but the date window applies to otdate in the OT_SC
     * entry collection, whose key comes from OtApplyTypeEnum.OT_SC.getCode().
     */
    public static QFilter [] getQueryScentryWorkCondition(Collection<Long> attEmployeeIds, Date fromDate,
                                                          Date toDate, Collection<DynamicObject> dynamicObjects) {

        QFilter attEmployeeIdsFilter = new QFilter("employee", "in",attEmployeeIds);
        QFilter isNotChange = new QFilter("iscancel", "=",Boolean.FALSE);
        QFilter billStatus = getBillStatusQFilter();
        QFilter pentryDateFilter = new QFilter(OtApplyTypeEnum.OT_SC.getCode()+"." + "otdate", "<=", toDate).and(
            new QFilter(OtApplyTypeEnum.OT_SC.getCode()+"." + "otdate", ">=", fromDate));
        // 获取可剔除的加班单
        List<Long> pkIds = dynamicObjects.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
        QFilter noContainPkIdsFilter = new QFilter("id", "not in", pkIds);
        return new QFilter[] { attEmployeeIdsFilter, pentryDateFilter, billStatus, noContainPkIdsFilter, isNotChange };
    }

    /**
     * Shared by both query builders so that they match the same set of bill statuses,
     * WTCBillConstans.AUDIT_IN_WAY_STATUS.
     */
    private static QFilter getBillStatusQFilter() {
        return new QFilter("billstatus", "in", WTCBillConstans.AUDIT_IN_WAY_STATUS);
    }

    /**
     * Walks each day from startDate, set to midnight, up to endDate inclusive. For each day it
     * gathers every (bill, entry) pair whose belongDateKey date equals that day, then groups each
     * day's pairs by the bill's employee id. When isFilterOffNoPlan is true, pairs whose entry has
     * no startDateKey date are dropped before grouping. Because that filter runs after the
     * empty-day check, a day can still map to an empty employee map.
     */
    private static Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> getBillGroupByEmployeeAndDate(Date startDate,
        Date endDate,String belongDateKey, String entryKey,List<DynamicObject> workApplyBills,boolean isFilterOffNoPlan,String startDateKey) {
        Map<Date, List<Tuple<DynamicObject, DynamicObject>>> map = Maps.newHashMapWithExpectedSize(16);
        // A null start gives an immutable empty map. A null endDate stops the loop at once and
        // gives a mutable empty map instead.
        if(startDate == null) {
            return Collections.emptyMap();
        }
        Date belongDate = WTCDateUtils.getZeroDate(startDate);
        // Example: startDate D 14:00 becomes D 00:00; with endDate D+2 00:00 the days D, D+1 and
        // D+2 are visited, since the comparison is inclusive.
        while (belongDate != null && endDate != null && belongDate.compareTo(endDate) <= 0) {
            List<Tuple<DynamicObject, DynamicObject>> dynamicObjectList =
                getBillGroupByBelongDate(belongDate,workApplyBills,belongDateKey,entryKey);
            if(!CollectionUtils.isEmpty(dynamicObjectList)) {
                map.put(belongDate,dynamicObjectList);
            }
            // Moves to the next midnight. Each visited day rescans all bills, so the cost grows
            // with days times entries.
            belongDate = HRDateTimeUtils.addDay(belongDate,1L);
        }
        Map<Date, Map<Long, List<Tuple<DynamicObject, DynamicObject>>>> employeeDateDy = Maps.newHashMapWithExpectedSize(16);
        map.forEach((key,value) -> {
            // Grouping keys on the employee of item1 (the bill header), not of the entry, so all
            // entries of one bill fall under one employee.
            Map<Long, List<Tuple<DynamicObject, DynamicObject>>> dyTupleMap = isFilterOffNoPlan ?
                    value.stream().filter(ob -> ob.item2.getDate(startDateKey) != null)
                            .collect(Collectors.groupingBy(ob -> WTCDynamicObjectUtils.getBaseDataId(ob.item1,"employee")))
                    : value.stream().collect(Collectors.groupingBy(ob -> WTCDynamicObjectUtils.getBaseDataId(ob.item1,"employee")));
            employeeDateDy.put(key,dyTupleMap);
        });
        return employeeDateDy;
    }

    /**
     * Matching needs compareTo to return exactly 0, so an entry date that carries a time of day
     * never matches the midnight belongDate passed in. A bill with several entries on the same day
     * yields one tuple per entry, each repeating the bill.
     */
    private static List<Tuple<DynamicObject, DynamicObject>> getBillGroupByBelongDate(Date belongDate,
        List<DynamicObject> workApplyBills,String belongDateKey, String entryKey) {
        if(belongDate == null) {
            return Collections.emptyList();
        }
        List<Tuple<DynamicObject, DynamicObject>> list = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject dynamicObject : workApplyBills) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(entryKey);
            List<DynamicObject> belongDateDy =
                    dynamicObjectCollection.stream()
                            .filter(ob ->
                                    ob.getDate(belongDateKey) != null
                                    && belongDate.compareTo(ob.getDate(belongDateKey)) == 0)
                            .collect(Collectors.toList());
            for (DynamicObject dy : belongDateDy) {
                list.add(new Tuple(dynamicObject,dy));
            }
        }
        return list;
    }

    /**
     * @description 根据员工和工作日组合获得tuple
     */
    public static Map<Date,Map<Long,List<Tuple<DynamicObject,DynamicObject>>>> getTupleByEmployeeAndBgDate(
            List<DynamicObject> entryList,DynamicObject[] entryWorkBills,
            Date minBelongDate, Date maxBelongDate,String applyType,boolean isFilterOffNoPlan) {
        // The bills being edited come first, then the stored bills, in one list. A bill present in
        // both lists has its entries counted twice.
        List<DynamicObject> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        dynamicObjectList.addAll(entryList);
        if(entryWorkBills != null && entryWorkBills.length > 0 ) {
            dynamicObjectList.addAll(Arrays.asList(entryWorkBills));
        }
        // applyType alone decides the entry collection and field names for every bill in the
        // merged list, so all of them are read with the same layout.
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(applyType);
        return getBillGroupByEmployeeAndDate(minBelongDate, maxBelongDate, entryInfoByType.get("DUTY_DAY_NAME"),
                 entryInfoByType.get("ENTRY_NAME"),
                    dynamicObjectList,isFilterOffNoPlan, entryInfoByType.get("START_TIME_NAME"));
    }

    /**
     * @description 判断单据本身的开始和结束时间是否有交集
     */
    public static boolean checkOtBillInSideRespect(DynamicObject dynamicObject,int index) {
        // Returns true when the entry at index overlaps no other entry of the same bill, and false
        // on the first overlap found. A null bill returns false.
        if(dynamicObject == null) {
            return false;
        }
        String otApplyType = dynamicObject.getString("otapplytype");
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otApplyType);
        String entryKey = entryInfoByType.get("ENTRY_NAME");
        String startDateKey = entryInfoByType.get("START_TIME_NAME");
        String endDateKey = entryInfoByType.get("END_TIME_NAME");
        DynamicObjectCollection dyCollection = dynamicObject.getDynamicObjectCollection(entryKey);
        // No entries, or an index past the end, count as no overlap. For example, with 2 entries
        // and index 2, size 2 is less than 3, so true is returned.
        if(CollectionUtils.isEmpty(dyCollection)) {
            return true;
        }
        if(dyCollection.size()<index+1) {
            return true;
        }
        DynamicObject checkEntryDy = dyCollection.get(index);
        boolean isChange = dynamicObject.getBoolean("ischange");
        // On change bills, entries flagged cancelstatus true are left out, both as the entry under
        // test and as the ones compared against. isFieldExpected gives false when the property
        // does not exist, so such entries are checked normally.
        if(isChange && isFieldExpected(checkEntryDy, "cancelstatus", true)) {
            return true;
        }
        Date checkStartDate = checkEntryDy.getDate(startDateKey);
        Date checkEndDate = checkEntryDy.getDate(endDateKey);
        // An entry under test without both times cannot be compared, so it is treated as passing;
        // other entries lacking times are skipped below.
        if(checkStartDate == null || checkEndDate == null) {
            return true;
        }
        for (int checkIndex = 0; checkIndex<dyCollection.size(); checkIndex++ ) {
            if(checkIndex == index) {
                continue;
            }
            DynamicObject entryDy = dyCollection.get(checkIndex);
            if(isChange && isFieldExpected(entryDy, "cancelstatus", true)) {
                continue;
            }
            Date startDate =entryDy.getDate(startDateKey);
            Date endDate = entryDy.getDate(endDateKey);
            if(startDate == null || endDate == null) {
                continue;
            }
            // 交集校验  交集返回true 不交集返回false
            if(inTimeBucketNotEquals(checkStartDate,checkEndDate,startDate,endDate)) {
                return false;
            }
        }
        return true;
    }


    /**
     * The test is true when either end of one range passes WTCDateUtils.betweenDayNotEquals
     * against the other range, in both directions, or when both ends are equal. It is the same
     * test as isCross but without the null check, so callers must pass four non-null dates.
     */
    private static boolean inTimeBucketNotEquals(Date startTime, Date endTime,
        Date verifyStartTime, Date verifyEndTime) {
        return  WTCDateUtils.betweenDayNotEquals(verifyStartTime, startTime, endTime)
            || WTCDateUtils.betweenDayNotEquals(verifyEndTime,startTime,endTime)
            || WTCDateUtils.betweenDayNotEquals(startTime, verifyStartTime, verifyEndTime)
            || WTCDateUtils.betweenDayNotEquals(endTime, verifyStartTime, verifyEndTime) || (startTime.getTime() == verifyStartTime.getTime() && endTime.getTime() == verifyEndTime.getTime());

    }

    /**
     * @description 将加班单分录转换为时间段
     */
    public static List<OtTimeBucket> getExistTimeBucketByScDy(List<DynamicObject> scOtDyList) {
        // One OT bucket is made per OT_SC entry, carrying the bill number, bill id, employee,
        // parent id, entry id and the entry's position as checking index. An entry missing either
        // time still yields a bucket, just without start and end, so the result length always
        // equals the total entry count.
        if(CollectionUtils.isEmpty(scOtDyList)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = Lists.newArrayListWithExpectedSize(scOtDyList.size());
        for (DynamicObject dynamicObject : scOtDyList) {
            String billNo = dynamicObject.getString("billno");
            long billId = dynamicObject.getLong("id");
            // The employee id comes from the bill header, so every bucket of one bill shares it.
            long employeeBOId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");
            long parentId = dynamicObject.getLong("parent");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDy = entryColl.get(index);
                OtTimeBucket otTimeBucket = new OtTimeBucket();
                otTimeBucket.setCheckingIndex(index);
                otTimeBucket.setBillBucketEnum(BillBucketEnum.OT);
                otTimeBucket.setBillNo(billNo);
                otTimeBucket.setBillId(billId);
                otTimeBucket.setEmployeeBoId(employeeBOId);
                otTimeBucket.setId(entryDy.getLong("id"));
                Date startTime = entryDy.getDate("otdstarttime");
                Date endTime = entryDy.getDate("otdendtime");
                if (startTime != null && endTime != null) {
                    otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(startTime));
                    otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(endTime));
                }
                otTimeBucket.setParentId(parentId);
                result.add(otTimeBucket);
            }
        }
        return result;
    }

    /**
     * Counterpart of getExistTimeBucketByScDy for OT_SD entries, read from otstartdate and
     * otenddate. Here an entry missing either time is logged and left out. The remaining buckets
     * keep their original positions as checking index, which can therefore skip numbers.
     */
    public static List<OtTimeBucket> getExistTimeBucketBySdDy(List<DynamicObject> scOtDyList) {
        if(CollectionUtils.isEmpty(scOtDyList)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = Lists.newArrayListWithExpectedSize(scOtDyList.size());
        for (DynamicObject dynamicObject : scOtDyList) {
            String billNo = dynamicObject.getString("billno");
            long billId = dynamicObject.getLong("id");
            long employeeBoId = WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "employee");
            long parentId = dynamicObject.getLong("parent");
            DynamicObjectCollection entryColl = dynamicObject.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            for (int index = 0; index < entryColl.size(); index++) {
                OtTimeBucket otTimeBucket = new OtTimeBucket();
                DynamicObject entryDy = entryColl.get(index);
                otTimeBucket.setBillBucketEnum(BillBucketEnum.OT);
                otTimeBucket.setBillNo(billNo);
                otTimeBucket.setBillId(billId);
                otTimeBucket.setEmployeeBoId(employeeBoId);
                otTimeBucket.setId(entryDy.getLong("id"));
                Date startTime = entryDy.getDate("otstartdate");
                Date endTime = entryDy.getDate("otenddate");
                // The checking index is the position in the entry collection, not in the result
                // list, so it still points at the right entry after skipped rows.
                otTimeBucket.setCheckingIndex(index);
                if(startTime != null && endTime != null) {
                    otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(startTime));
                    otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(endTime));
                    otTimeBucket.setParentId(parentId);
                    result.add(otTimeBucket);
                } else {
                    LOG.warn("按时长申请的单据异常，开始时间与结束时间不能为空。");
                }
            }
        }
        return result;
    }

    /**
     * @description 将员工的休假时段转换为时间段
     */
    public static List<OtTimeBucket> getVaBucket(long employeeId,List<VaValidateTimeRspModel> vaValidateTimeRspModels) {
        // Each leave result becomes a VA bucket for the given employee with the leave start and
        // end, bill id and bill number. The work time is set to the duty shift's roster date only
        // when a duty shift is present, and is otherwise left unset.
        if (CollectionUtils.isEmpty(vaValidateTimeRspModels)) {
            return Collections.emptyList();
        }
        List<OtTimeBucket> result = Lists.newArrayListWithExpectedSize(vaValidateTimeRspModels.size());
        for (VaValidateTimeRspModel vaValidateTimeRspModel : vaValidateTimeRspModels) {
            OtTimeBucket otTimeBucket = new OtTimeBucket();
            // Start and end dates are converted without a null check, so every leave result needs
            // both dates.
            otTimeBucket.setStartTime(WTCDateUtils.toLocalDateTime(vaValidateTimeRspModel.getStartDate()));
            otTimeBucket.setEndTime(WTCDateUtils.toLocalDateTime(vaValidateTimeRspModel.getEndDate()));
            otTimeBucket.setEmployeeBoId(employeeId);
            otTimeBucket.setBillId(vaValidateTimeRspModel.getBillId());
            otTimeBucket.setBillNo(vaValidateTimeRspModel.getBillNo());
            otTimeBucket.setBillBucketEnum(BillBucketEnum.VA);
            if(vaValidateTimeRspModel.getDutyShift() != null) {
                otTimeBucket.setWorkTime(WTCDateUtils.toLocalDateTime(vaValidateTimeRspModel.getDutyShift().getRosterDate()));
            }
            result.add(otTimeBucket);
        }
        return result;
    }


    /**
     * @description 自定义加班日期限制
     * @param startTime 单据开始时间
     * @param endTime 单据结束时间
     * @param shiftInfoList 排班数据
     * @param exceptionalDate 一些特允许的日期
     * @return 允许的加班日期
     */
    @SdkDeprecated
    public static List<Date> allowAdjustmentOtDate(Date startTime, Date endTime,
                                              List<Tuple<DutyShift,Shift>> shiftInfoList, Set<Date> exceptionalDate) {
        // 1、排班数据为空时直接返回空集合
        // 2、根据开始时间和结束时间取所在日期及前后各一天的排班数据
        // 3、根据排班数据计算各班次的总开始时间和总结束时间
        // 4、落在不排班休息日内且不跨班次：返回前一天、当天、后一天
        // 5、不跨班次：取前后最近班次的工作日，缺少时取开始或结束日期及其相邻一天
        // 6、跨班次：取首个所跨班次的工作日
        if(CollectionUtils.isEmpty(shiftInfoList)) {
            // With no roster data no duty date can be derived, so an empty list is returned at
            // once; the exception for an empty result is therefore never raised on this path.
            LOG.warn("UnifyEntryDutyDateOtService_getCustomDutyDate 排班数据为空");
            return Collections.emptyList();
        }
        // Missing times are only logged and execution continues; the later day computations still
        // receive these values.
        if(startTime == null || endTime == null) {
            LOG.warn("UnifyEntryDutyDateOtService_getCustomDutyDate 开始时间与结束时间为空，startTime = {},endTime = {}",startTime,endTime);
        }
        // A copy is sorted so the caller's list keeps its order. Shifts are ordered by roster
        // date, and tuples without a duty shift or roster date use WTCDateUtils.getMinEndDate() as
        // their key.
        List<Tuple<DutyShift, Shift>> shiftInfoListAfterSort = Lists.newArrayList(shiftInfoList);
        // 排序
        shiftInfoListAfterSort.sort(new Comparator<Tuple<DutyShift, Shift>>() {
            @Override
            public int compare(Tuple<DutyShift, Shift> o1, Tuple<DutyShift, Shift> o2) {
                Date o1Date = WTCDateUtils.getMinEndDate();
                Date o2Date = WTCDateUtils.getMinEndDate();
                if (o1.item1 != null && o1.item1.getRosterDate() != null) {
                    o1Date = o1.item1.getRosterDate();
                }

                if (o2.item1 != null && o2.item1.getRosterDate() != null) {
                    o2Date = o2.item1.getRosterDate();
                }
                return o1Date.compareTo(o2Date);
            }
        });
        // Despite its name, startDayEndTime holds the day start of endTime, not the end of the
        // start day.
        Date starDayStartTime = WTCDateUtils.getDayStartTime(startTime);
        Date startDayEndTime = WTCDateUtils.getDayStartTime(endTime);

        // Roster days considered: start day, end day, the day before the start and the day after
        // the end, kept as yyyy-MM-dd strings. For a range within day D the set collapses to D-1,
        // D and D+1. For a range spanning D to D+3, the days D+1 and D+2 are not in the set.
        Set<String> effectShiftDate = Sets.newHashSet(HRDateTimeUtils.format(starDayStartTime,"yyyy-MM-dd"),
                HRDateTimeUtils.format(startDayEndTime,"yyyy-MM-dd"),
                HRDateTimeUtils.format(WTCDateUtils.addDays(starDayStartTime, -1),"yyyy-MM-dd"),
                HRDateTimeUtils.format(WTCDateUtils.addDays(startDayEndTime, 1),"yyyy-MM-dd"));

        List<Tuple<DutyShift, Shift>> effectShift = Lists.newArrayListWithExpectedSize(effectShiftDate.size());
        List<Tuple<Date,Date>> effectShiftWithTime = Lists.newArrayListWithExpectedSize(effectShiftDate.size());
        for (Tuple<DutyShift, Shift> shiftInfo : shiftInfoListAfterSort) {
            DutyShift dutyShift = shiftInfo.item1;
            if(dutyShift != null && dutyShift.getRosterDate() != null) {
                // Shifts are matched by formatted day string, so the time of day of the roster
                // date does not matter here.
                if(effectShiftDate.contains(HRDateTimeUtils.format(dutyShift.getRosterDate(),"yyyy-MM-dd"))){
                    effectShift.add(shiftInfo);
                    List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime =
                            OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shiftInfo.item2);
                    if(CollectionUtils.isNotEmpty(shiftDetailAbsoluteTime)) {
                        // Each matching shift's overall span runs from the start (item2) of its
                        // first detail to the end (item3) of its last detail. A shift without
                        // details stays in effectShift but adds no span, so it can never be
                        // crossed.
                        effectShiftWithTime.add(new Tuple(shiftDetailAbsoluteTime.get(0).item2
                                ,shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size()-1).item3));
                    }
                }
            }
        }

        List<Date> result = new ArrayList<>(10);
        // The order of checks matters. First, a same-day range on an unscheduled rest day that
        // crosses no shift span yields the day before, the day itself and the day after. Second, a
        // range crossing no span is placed between the nearest shifts. Otherwise, the roster day
        // of the first crossed shift is taken.
        if(inNoPlanShift(effectShift,effectShiftWithTime,startTime,endTime)) {
            result = Lists.newArrayList(WTCDateUtils.addDays(starDayStartTime, -1),
                    starDayStartTime,WTCDateUtils.addDays(starDayStartTime, +1));
        } else if(!crossShift(startTime, endTime, effectShiftWithTime)) {
            result = notInShift(effectShift,startTime,endTime);
        } else {
            result = inShift(effectShift,startTime,endTime);
        }
        // Every branch can produce nothing, for example inShift when no detail span is crossed;
        // that case ends in a business exception instead of returning an empty list.
        if(CollectionUtils.isEmpty(result)) {
            throw new KDBizException(ResManager.loadKDString("无法匹配自定义加班日期限制。","OTApplyUtil_0","wtc-wtom-business"));
        }
        // The exceptional dates are appended without removing duplicates, and the set must not be
        // null.
        result.addAll(exceptionalDate);
        return result;
    }

    /**
     * @description 是否在不排班班次内
     */
    private static boolean inNoPlanShift(List<Tuple<DutyShift, Shift>> effectShift, List<Tuple<Date,Date>> effectShiftWithTime, Date startTime, Date endTime) {
        // Only a range that starts and ends on the same calendar day can qualify. A shift on that
        // day must be both off and off-non-plan, and the whole range must cross no shift span of
        // the effective shifts.
        String starDayStartTime = HRDateTimeUtils.format(startTime,"yyyy-MM-dd");
        String starDayEndTime = HRDateTimeUtils.format(endTime,"yyyy-MM-dd");
        if(!HRStringUtils.equals(starDayStartTime,starDayEndTime)) {
            return false;
        }
        for (Tuple<DutyShift,Shift> dutyShiftShiftTuple : effectShift) {
            DutyShift dutyShift = dutyShiftShiftTuple.item1;
            if(dutyShift == null || dutyShift.getRosterDate() == null){
                continue;
            }
            // crossShift does not depend on the shift in the loop, so it gives the same answer for
            // every matching shift on that day.
            if(starDayEndTime.equals(HRDateTimeUtils.format(dutyShift.getRosterDate(),"yyyy-MM-dd"))
                    && (dutyShiftShiftTuple.item2.isOff() && dutyShiftShiftTuple.item2.getOffNonPlan()
                            && !crossShift(startTime, endTime, effectShiftWithTime))) {

                return true;
            }
        }
        return false;
    }

    /**
     * @description 未跨班次且未落在班次里
     */
    private static List<Date> notInShift(List<Tuple<DutyShift, Shift>> effectShift
            , Date startTime, Date endTime) {
        // Finds the latest shift before the range and the earliest shift after it. An off-non-plan
        // shift counts by roster day compared with the start or end day, and any other shift
        // counts by its detail times: its last detail end at or before startTime, or its first
        // detail start at or after endTime. The caller passes only tuples with a non-null duty
        // shift and roster date, which the unchecked getRosterDate call relies on.
        List<Date> result = new ArrayList<>(10);
        Tuple<DutyShift,Shift> beforeShift = null;
        Tuple<DutyShift,Shift> afterShift = null;
        for (Tuple<DutyShift, Shift> shiftTuple : effectShift) {
            DutyShift dutyShift = shiftTuple.item1;
            Shift shift = shiftTuple.item2;
            Date rosterDate = dutyShift.getRosterDate();
            // 取开始时间之前最近的班次
            if(shift.isOff() && shift.getOffNonPlan() && rosterDate != null && !rosterDate.after(WTCDateUtils.getDayBegin(startTime))) {
                // getOlderOrBefore with true keeps the later roster date, so beforeShift ends as
                // the closest shift before the range.
                beforeShift = getOlderOrBefore(beforeShift, shiftTuple, true);
            } else {
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
                if(CollectionUtils.isNotEmpty(shiftDetailAbsoluteTime)) {
                    Date shiftLast = shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1).item3;
                    if(!shiftLast.after(startTime)) {
                        beforeShift = getOlderOrBefore(beforeShift, shiftTuple, true);
                    }
                }
            }

            // 取结束时间之后最近的班次
            if(shift.isOff() && shift.getOffNonPlan() && rosterDate != null && !rosterDate.before(WTCDateUtils.getDayBegin(endTime))) {
                // With false the earlier roster date is kept, so afterShift ends as the closest
                // shift after the range.
                afterShift = getOlderOrBefore(afterShift, shiftTuple, false);
            } else {
                List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(dutyShift, shift);
                if(CollectionUtils.isNotEmpty(shiftDetailAbsoluteTime)) {
                    Date shiftLast = shiftDetailAbsoluteTime.get(0).item2;
                    if(!shiftLast.before(endTime)) {
                        afterShift = getOlderOrBefore(afterShift, shiftTuple, false);
                    }
                }
            }
        }
        // When both neighbours exist, their two roster days are the allowed dates, before first.
        if(beforeShift != null && afterShift != null) {
            if(beforeShift.item1 != null && beforeShift.item1.getRosterDate() != null ) {
                result.add(beforeShift.item1.getRosterDate());
            }
            if(afterShift.item1 != null && afterShift.item1.getRosterDate() != null ) {
                result.add(afterShift.item1.getRosterDate());
            }
        } else {
            // When a neighbour is missing, a set is filled so that repeated days collapse, and its
            // order is not fixed. The before side gives the before shift's roster day, or else the
            // start day and the day before it. The after side gives the after shift's roster day,
            // or else the end day and the day after it. Example: range within day D with
            // neither neighbour gives D-1, D and D+1.
            Set<Date> allowDate = new HashSet<>(16);
            Date startTimeBegin = WTCDateUtils.getDayBegin(startTime);
            Date endTimeBegin = WTCDateUtils.getDayBegin(endTime);
            if(beforeShift != null && beforeShift.item1.getRosterDate() != null) {
                allowDate.add(beforeShift.item1.getRosterDate());
            } else {
                allowDate.add(startTimeBegin);
                allowDate.add(HRDateTimeUtils.addDay(startTimeBegin,-1L));
            }
            if(afterShift != null && afterShift.item1.getRosterDate() != null) {
                allowDate.add(afterShift.item1.getRosterDate());
            } else {
                allowDate.add(endTimeBegin);
                allowDate.add(HRDateTimeUtils.addDay(endTimeBegin,1L));
            }
            result.addAll(allowDate);
        }
        return result;
    }

    /**
     * @description 落在班次周期里 不跨过
     * @return 所在班次的工作日
     */
    private static List<Date> inShift(List<Tuple<DutyShift, Shift>> effectShift, Date startTime, Date endTime) {
        // Walks shifts in roster-date order and returns the roster day of the first one with any
        // detail span crossing the range; a crossing shift without a roster date is passed over.
        // isCross throws if a detail has a null start or end.
        for (Tuple<DutyShift, Shift> dutyShiftShiftTuple : effectShift) {
            List<Tuples.Tuple3<String, Date, Date>> shiftInfo =
                    OtUnifyBillCommonHelper.getShiftDetailAbsoluteTime(
                            dutyShiftShiftTuple.item1,dutyShiftShiftTuple.item2);
            for (Tuples.Tuple3<String, Date, Date> shiftInfoWithTime : shiftInfo) {
                if(isCross(startTime,endTime,shiftInfoWithTime.item2,shiftInfoWithTime.item3)){
                    if(dutyShiftShiftTuple.item1 != null && dutyShiftShiftTuple.item1.getRosterDate() != null) {
                        return Lists.newArrayList(dutyShiftShiftTuple.item1.getRosterDate());
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * @description 是否跨班次
     */
    private static boolean crossShift(Date startTime, Date endTime, List<Tuple<Date,Date>> effectShiftWithTime) {
        // Spans with a null end are skipped, so they never count as crossed.
        for (Tuple<Date, Date> shiftWithTime : effectShiftWithTime) {
            if(shiftWithTime.item1 != null
                    && shiftWithTime.item2 != null
                    && isCross(startTime, endTime,shiftWithTime.item1,shiftWithTime.item2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whichever tuple has a usable roster date when only one has. When both have one,
     * isOlder true picks the later date and false picks the earlier, and ties keep first. For
     * example, first on D and second on D+1 with isOlder true gives second.
     */
    private static Tuple<DutyShift, Shift> getOlderOrBefore(Tuple<DutyShift, Shift> first, Tuple<DutyShift, Shift> second, boolean isOlder) {
        if(first == null || first.item1 == null || first.item1.getRosterDate() == null) {
            return second;
        }
        if(second == null || second.item1 == null || second.item1.getRosterDate() == null) {
            return first;
        }
        Date o1Date = WTCDateUtils.getMinEndDate();
        Date o2Date = WTCDateUtils.getMinEndDate();
        if (first.item1.getRosterDate() != null) {
            o1Date = first.item1.getRosterDate();
        }

        if (second.item1.getRosterDate() != null) {
            o2Date = second.item1.getRosterDate();
        }
        if(isOlder && o2Date.after(o1Date)) {
            return second;
        }
        if(!isOlder && o2Date.before(o1Date)) {
            return second;
        }
        return first;
    }

    /**
     * Null times are rejected with a business exception rather than read as no overlap. Two ranges
     * cross when either end of one passes WTCDateUtils.betweenDayNotEquals against the other, in
     * either direction, or when they match exactly at both ends.
     */
    private static boolean isCross(Date otStartTime, Date otEndTime, Date shiftStartTime, Date shiftEndTime) {
        if(otStartTime == null || otEndTime ==null || shiftStartTime == null || shiftEndTime == null) {
            throw new KDBizException(ResManager.loadKDString("加班时段或班次时间不允许为空。",
                    "OTApplyUtil_2","wtc-wtom-business"));
        }
        return WTCDateUtils.betweenDayNotEquals(otStartTime,shiftStartTime,shiftEndTime)
                || WTCDateUtils.betweenDayNotEquals(otEndTime,shiftStartTime,shiftEndTime)
                || WTCDateUtils.betweenDayNotEquals(shiftStartTime,otStartTime,otEndTime)
                || WTCDateUtils.betweenDayNotEquals(shiftEndTime,otStartTime,otEndTime)
                || (otStartTime.getTime() == shiftStartTime.getTime()
                    && otEndTime.getTime() == shiftEndTime.getTime());
    }

    /**
     * 判断比较时段在校验时段上是否重叠
     *
     * @param verifyStart 校验开始
     * @param verifyEnd 校验结束
     * @param compareStart 比较开始
     * @param compareEnd 比较结束
     * @return Tuples.Tuple3 1：是否重复；2：重叠开始；3：重叠结束
     */
    public static Tuples.Tuple3<Boolean, Date, Date> repeatTime(Date verifyStart, Date verifyEnd,
        Date compareStart, Date compareEnd) {
        // Returns whether compare overlaps verify and, if so, the overlapping start and end. Any
        // null argument gives no overlap. The equality branches run first. For example, compare
        // 08:00–10:00 against verify 08:00–12:00 has equal starts and an end not after verify's,
        // giving (true, 08:00, 10:00). Compare 12:00–14:00 touches verify's end and gives (false,
        // null, null).
        if (verifyStart == null || verifyEnd == null || compareStart == null
            || compareEnd == null) {
            return new Tuples.Tuple3<>(false, null, null);
        }
        if (verifyStart.equals(compareStart) && verifyEnd.equals(compareEnd)) {
            return new Tuples.Tuple3<>(true, verifyStart, verifyEnd);
        } else if (compareStart.equals(verifyStart) && !compareEnd.after(verifyEnd)) {
            return new Tuples.Tuple3<>(true, compareStart, compareEnd);
        } else if (compareStart.equals(verifyStart) && compareEnd.after(verifyEnd)) {
            return new Tuples.Tuple3<>(true, compareStart, verifyEnd);
        } else if (compareStart.equals(verifyEnd)) {
            return new Tuples.Tuple3<>(false, null, null);
        } else if (compareEnd.equals(verifyStart)) {
            return new Tuples.Tuple3<>(false, null, null);
        } else if (compareEnd.equals(verifyEnd) && !compareStart.before(verifyStart)) {
            return new Tuples.Tuple3<>(true, compareStart, compareEnd);
        } else if (compareEnd.equals(verifyEnd) && compareStart.before(verifyStart)) {
            return new Tuples.Tuple3<>(true, verifyStart, compareEnd);
        } else if (WTCDateUtils.betweenTimeEquals(compareStart, verifyStart, verifyEnd) && !compareEnd.before(
            verifyEnd) && compareStart.compareTo(verifyEnd) != 0) {
            return new Tuples.Tuple3<>(true, compareStart, verifyEnd);
        } else if (WTCDateUtils.betweenTimeEquals(compareStart, verifyStart, verifyEnd) && compareEnd.before(
            verifyEnd)) {
            return new Tuples.Tuple3<>(true, compareStart, compareEnd);
        } else if (compareStart.before(verifyStart) && WTCDateUtils.betweenTimeEquals(compareEnd, verifyStart, verifyEnd) && compareEnd.compareTo(verifyEnd)
            != 0) {
            return new Tuples.Tuple3<>(true, verifyStart, compareEnd);
        } else if (compareStart.before(verifyStart) && compareEnd.before(verifyStart)) {
            return new Tuples.Tuple3<>(false, null, null);
        } else if (compareStart.before(verifyStart) && compareEnd.after(verifyEnd)) {
            return new Tuples.Tuple3<>(true, verifyStart, verifyEnd);
        } else if (compareStart.after(verifyEnd)) {
            return new Tuples.Tuple3<>(false, null, null);
        }

        // Reached only when no branch matched, so the result always has a defined overlap or an
        // explicit false.
        throw new KDBizException(ResManager.loadKDString("无法匹配重叠情况。","OtTimeRepeatedService_0","wtc-wtom-business"));
    }


    /**
     * @description 头尾相接，跨天合并，将时间点按照工作日拆分为一天
     */
    public static List<Tuples.Tuple2<Date, Date>> mergeAndSplitContinuousTime(List<Tuples.Tuple2<Date, Date>> oriTimeLineList) {
        // Splits every range that crosses midnight into per-day pieces, then joins pieces where
        // one ends exactly where the next begins. Joining stops at a day boundary and empty pieces
        // are dropped. Example: 08:00–10:00 and 10:00–12:00 on one day become 08:00–12:00. A range
        // from D 22:00 to D+1 02:00 stays as two pieces, D 22:00 to D+1 00:00 and D+1 00:00 to
        // 02:00.
        if(CollectionUtils.isEmpty(oriTimeLineList)) {
            return Collections.emptyList();
        }
        // The input list is copied so that sorting and removal never change the caller's list.
        List<Tuples.Tuple2<Date, Date>> oriTimeLineListCopy = Lists.newArrayList(oriTimeLineList);
        sortTime(oriTimeLineListCopy);
        List<Tuples.Tuple2<Date,Date>> oriTimeLineListNew = new ArrayList<>(10);
        // 将不同天的开始和结束拆分为同一天
        for (Iterator<Tuples.Tuple2<Date,Date>> iterator = oriTimeLineListCopy.iterator(); iterator.hasNext();) {
            Tuples.Tuple2<Date, Date> oriTimeLine = iterator.next();
            Date repeatStart = oriTimeLine.item1;
            Date repeatEnd = oriTimeLine.item2;
            Date repeatStartBeginDay = WTCDateUtils.getDayStart(repeatStart);
            Date repeatEndBeginDay = WTCDateUtils.getDayStart(repeatEnd);
            // A range that starts and ends on the same day needs no split and stays in the copy.
            if(repeatStartBeginDay.compareTo(repeatEndBeginDay) == 0) {
                continue;
            }
            // For each day from getDateRange, the first day runs from the real start to the next
            // midnight, the end day from its midnight to the real end, and any day between is a
            // full day. If a range ends exactly at midnight, its end-day piece is empty and is
            // dropped by the merge step.
            List<Date> dateRange = WTCDateUtils.getDateRange(repeatStartBeginDay, repeatEndBeginDay);
            for (Date date : dateRange) {
                if(date.compareTo(repeatStartBeginDay) == 0) {
                    oriTimeLineListNew.add(new Tuples.Tuple2(repeatStart,HRDateTimeUtils.addDay(date,1L)));
                } else if(date.compareTo(repeatEndBeginDay) == 0) {
                    oriTimeLineListNew.add(new Tuples.Tuple2(repeatEndBeginDay,repeatEnd));
                } else {
                    oriTimeLineListNew.add(new Tuples.Tuple2(date,HRDateTimeUtils.addDay(date,1L)));
                }
            }
            // The original multi-day range is removed through the iterator, and its pieces are
            // added only after the loop, because adding to the list while iterating it would make
            // the iterator fail.
            iterator.remove();
        }
        oriTimeLineListCopy.addAll(oriTimeLineListNew);
        // The new pieces were appended at the end, so a second sort is needed before the merge
        // step, which depends on start order.
        sortTime(oriTimeLineListCopy);
        // 合并
        List<Tuples.Tuple2<Date, Date>> handleResult = Lists.newArrayListWithExpectedSize(oriTimeLineList.size());
        int checkLineIndex = 0;
        while (checkLineIndex < oriTimeLineListCopy.size()){
            Tuples.Tuple3<Date, Date, Integer> continuousTime = getContinuousTime(oriTimeLineListCopy, checkLineIndex);
            Date dateStart = continuousTime.item1;
            Date dateEnd = continuousTime.item2;
            // A piece whose start equals its end, such as a range ending exactly at midnight, is
            // not kept.
            if(dateStart != null && !dateStart.equals(dateEnd)) {
                handleResult.add(new Tuples.Tuple2(dateStart, dateEnd));
            }
            // Merging resumes after the last piece joined, so every piece is used once.
            checkLineIndex = continuousTime.item3 + 1;
        }
        return handleResult;
    }

    /**
     * @description 取当前时间点连续的开始时间点和结束时间点
     * @return 开始时间点、结束时间点及最后合并到的下标
     */
    private static Tuples.Tuple3<Date, Date, Integer> getContinuousTime(List<Tuples.Tuple2<Date,Date>> date,int startIndex) {
        // The last piece cannot join anything, so it is returned as it is, with its own index.
        if(startIndex == date.size()-1) {
            Tuples.Tuple2<Date, Date> lastInfo = date.get(date.size() - 1);
            return new Tuples.Tuple3(lastInfo.item1,lastInfo.item2,startIndex);
        }
        Tuples.Tuple2<Date, Date> startPoint = date.get(startIndex);
        Tuples.Tuple3<Date, Date, Integer> resultTimePoint = new Tuples.Tuple3(startPoint.item1,startPoint.item2,startIndex);
        Date lastPoint = resultTimePoint.item2;
        int index = startIndex + 1;
        // Joining continues only while the current end is not a midnight and equals the next
        // piece's start. A piece ending at 00:00 therefore always closes its run, which keeps the
        // pieces of different days apart. Overlapping pieces that do not meet exactly are not
        // joined.
        while (index < date.size() && lastPoint.compareTo(WTCDateUtils.getDayStart(lastPoint)) != 0
                && lastPoint.compareTo(date.get(index).item1) == 0) {
            resultTimePoint = new Tuples.Tuple3(resultTimePoint.item1,date.get(index).item2,index);
            lastPoint = resultTimePoint.item2;
            index++;
        }
        return resultTimePoint;
    }


    /**
     * @description 时间点按开始时间重新排序
     */
    private static void sortTime(List<Tuples.Tuple2<Date, Date>> oriTimeLineListCopy) {
        // Orders by start time; a null start compares as equal to anything.
        oriTimeLineListCopy.sort((o1, o2) -> {
            Date item1 = o1.item1;
            Date item2 = o2.item1;
            if(item1 != null && item2 != null) {
                return item1.compareTo(item2);
            }
            return 0;
        });
    }

    /**
     * 通过原单查询得到它所有的父单, 并通过已有的单据数组复制得到新的数组
     */
    public static DynamicObject[] getCurrentAndParentBills(DynamicObject[] billArr) {
        // Each bill's parent id is read from the parent field, and the parents are loaded from
        // wtom_otbillself in one call.
        List<Long> parentIds = new ArrayList<>(billArr.length);
        for (DynamicObject billDy : billArr) {
            Long parentId = billDy.getLong("parent");
            parentIds.add(parentId);
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_otbillself");
        DynamicObject[] parentBills = helper.loadDynamicObjectArray(parentIds.toArray());
        // The returned array holds the given bills first, followed by the loaded parents, in the
        // order the helper returned them.
        DynamicObject[] newBillArr = Stream.concat(Arrays.stream(billArr), Arrays.stream(parentBills))
            .toArray(DynamicObject[]::new);
        return newBillArr;
    }

    /**
     * Narrows an F7 list for the OT type fields (scottype, sdottype) or the compensation type
     * fields (compentype, compentyped) of the entry on the event's row; other fields only get the
     * list order set. The list is ordered by index ascending, then by modify time descending. An
     * OTBillHelper is built for the current bill with the save operation and the form's entity for
     * permission checks.
     */
    public static void setF7Filter(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view, IDataModel model, HRBaseServiceHelper serviceHelper) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        showParameter.getListFilterParameter().setOrderBy("index asc,modifytime desc");
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view));
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(view.getEntityId());
        unifyBillApplyAttr.setOpKey("save");
        unifyBillApplyAttr.setEntityNumber(view.getEntityId());
        OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{model.getDataEntity(true)},
            unifyBillApplyAttr);
        int row = beforeF7SelectEvent.getRow();
        DynamicObject dataEntity = model.getDataEntity(true);
        if (HRStringUtils.equals(fieldKey, "scottype") || HRStringUtils.equals(fieldKey, "sdottype")) {
            DynamicObject attFileIdDy = (DynamicObject)model.getValue("attfile");
            // A missing attendance file or org falls back to 0 instead of failing.
            long attFileId = attFileIdDy == null ? 0L : attFileIdDy.getLong("id");
            DynamicObject orgDy = (DynamicObject)view.getModel().getValue("org");
            long orgId = orgDy == null ? 0L : orgDy.getLong("id");
            // 按父单对应分录的日期和加班类型取变更可选范围
            long parentId = model.getDataEntity().getLong("parent");
            DynamicObject parentBillDy = serviceHelper.loadSingle(parentId);
            Map<String, String> parentEntryInfo = OTApplyBillAssemblyResultService.getEntryInfo(parentBillDy);
            DynamicObjectCollection parentEntryColl = parentBillDy.getDynamicObjectCollection(parentEntryInfo.get(OTApplyBillAssemblyResultService.ENTRY_NAME));
            // A row added on the change bill has no parent row, so no change range narrows its list.
            QFilter changeSetFilter = new QFilter("id", "!=", 0L);
            if (row < parentEntryColl.size()) {
                DynamicObject parentTargetEntry = parentEntryColl.get(row);
                Date parentBillDate = parentTargetEntry.getDate(parentEntryInfo.get(OTApplyBillAssemblyResultService.DUTY_DAY_NAME));
                Date parentBillStartDate = parentTargetEntry.getDate(parentEntryInfo.get(OTApplyBillAssemblyResultService.START_TIME_NAME));
                Date parentBillEndDate = parentTargetEntry.getDate(parentEntryInfo.get(OTApplyBillAssemblyResultService.END_TIME_NAME));
                Long parentSdOtType = parentTargetEntry.getLong(parentEntryInfo.get(OTApplyBillAssemblyResultService.OT_TYPE_NAME) + ".id");
                List<OtRuleResp> parentOtRuleResps = OTApplyBillCommonService.getInstance().getOtMatchRule(
                        model.getDataEntity(true), row,
                        Sets.newHashSet(WTCDateUtils.toLocalDate(parentBillDate)),attFileId);
                changeSetFilter =
                        OTApplyBillCommonService.getInstance().selectOtChangeTypeByDate(parentOtRuleResps,parentBillStartDate,parentBillEndDate,parentSdOtType);
            }
            // 取当前分录选中的日期
            LocalDate selectDate = OTApplyBillCommonService.getInstance().selectedEntryTime(view, row);
            if (selectDate != null) {
                List<OtRuleResp> otMatchRule =
                        OTApplyBillCommonService.getInstance().getOtMatchRule(model.getDataEntity(true),
                                row, Sets.newHashSet(selectDate),attFileId);
                QFilter qFilter = OTApplyBillCommonService.getInstance().selectOtTypeByDate(otMatchRule, orgId);
                qFilter.and(changeSetFilter);
                LOG.info("OtApplyBillEdit.beforeF7Select selectDates = {},qFilter = {}", selectDate, qFilter);
                beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
            } else {
                // Without a selected date, every OT type the helper returns for the bill is
                // allowed, combined with the change range; the set is serialised to JSON only when
                // debug logging is on.
                Set<Long> allOTType = otBillHelper.getAllOTType(model.getDataEntity(true));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("OtApplyBillEdit.beforeF7Select allOTType = {}", JSON.toJSONString(allOTType));
                }
                QFilter qFilter = new QFilter("id", "in", allOTType);
                qFilter.and(changeSetFilter);
                beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(qFilter));
            }
        } else if (StringUtils.equals(fieldKey, "compentype") || StringUtils.equals(fieldKey, "compentyped")) {
            // The compensation list is opened only when the matched rule lets the employee choose.
            // Otherwise the filter id = 0 restricts the list to rows with id 0.
            Tuple<Boolean, List<RuleConditionRetrieval>> matchResult = otBillHelper.matchCompensateIsEmpChose(dataEntity, row);
            Boolean compensateIsEmpChose = matchResult.item1;
            List<RuleConditionRetrieval> ruleConditionRetrievals = (List)matchResult.item2;
            LOG.info("OtApplyBillEdit.beforeF7Select compensateIsEmpChose = {}", compensateIsEmpChose);
            QFilter compenQFilter = null;
            if (compensateIsEmpChose != null && compensateIsEmpChose) {
                List<Long> compenList = otBillHelper.getCompensateTypeDefIdNew(dataEntity, row, ruleConditionRetrievals);
                compenQFilter = new QFilter("id", "in", compenList);
            } else {
                compenQFilter = new QFilter("id", "=", 0L);
            }

            // Unlike the OT type branch, this adds to any filters already on the event instead of
            // replacing them.
            beforeF7SelectEvent.addCustomQFilter(compenQFilter);
        }
    }

    /**
     * Returns false when the entity is null or has no such property, and otherwise whether the
     * boolean value equals exceptedValue. For example, an entry type without cancelstatus gives
     * false even when exceptedValue is false.
     */
    public static boolean isFieldExpected(DynamicObject dataEntity, String fieldKey, boolean exceptedValue) {
        return dataEntity == null || dataEntity.getDataEntityType().getProperties().get(fieldKey) == null ? false : exceptedValue == dataEntity.getBoolean(fieldKey);
    }

}
