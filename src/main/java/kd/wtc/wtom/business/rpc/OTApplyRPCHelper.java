/*
 * Answers a remote query for each employee's earliest and latest overtime time per duty date over
 * a date range. queryDutyDateMaxAndMinTime validates the input, loads audited, non-cancelled
 * overtime bills that overlap the range, expands the range into day-by-day dates, groups each
 * bill's non-cancelled entry rows by employee and duty date, and reduces each date's rows to one
 * start/end pair. The entry collection and its field names are chosen per bill from otapplytype,
 * so by-period and by-duration bills feed the same structure.
 */
package kd.wtc.wtom.business.rpc;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * description:
 * 考勤远程接口 加班申请单 helper
 *
 */
public class OTApplyRPCHelper {

    /**
     * 查询人员加班日期维度的最早加班时间、最迟加班时间
     * @param employeeIds 人员id，为空返回空结果
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return map.key:人员id；map.value:key:加班日期明细；map.value.value:加班日期维度的最早加班时间、最迟加班时间
     */
    public Map<Long, Map<Date, OtDutyDateStartEndTime>> queryDutyDateMaxAndMinTime(Set<Long> employeeIds, Date startDate, Date endDate) {
        // Empty ids or a missing bound give an empty map rather than an exception; equal start and
        // end dates are allowed and cover one day.
        if (CollectionUtils.isEmpty(employeeIds) || startDate == null || endDate == null) {
            return Collections.emptyMap();
        }
        if (startDate.after(endDate)) {
            throw new KDBizException("the startDate  must be less than or equal to the endDate");
        }

        // 查询加班单，筛选加班信息
        DynamicObject[] otDys = getOtDys(employeeIds, startDate, endDate);
        // 获取考勤日期集合
        List<Date> dateRange = getDateRange(startDate, endDate);

        // key:人员 ；value.key:考勤日期；value.value:时段加班的所有加班起始时间集合
        Map<Long, Map<Date, List<OtDutyDateStartEndTime>>> otDutyStartEndTimeByDyList = groupAndConvertOtDysByPerson(otDys);

        // key:人员 ； value.key:考勤日期； value.value:加班日期维度的最早加班时间、最迟加班时间
        Map<Long, Map<Date, OtDutyDateStartEndTime>> result = Maps.newHashMapWithExpectedSize(otDutyStartEndTimeByDyList.size());
        // Only employees with at least one matching bill appear in the result, and for each of
        // them every date in the range is a key.
        otDutyStartEndTimeByDyList.forEach((key, val) -> result.put(key, getStartAndEndOtTime(dateRange, val)));
        return result;
    }

    /**
     * For each date in the range, keeps the smallest start and largest end among that date's rows,
     * so rows 18:00–20:00 and 19:00–21:30 give 18:00–21:30; a date with no rows maps to null
     * rather than being left out.
     */
    private Map<Date, OtDutyDateStartEndTime> getStartAndEndOtTime(List<Date> dateRange, Map<Date, List<OtDutyDateStartEndTime>> allStartEndOtTimeList) {
        Map<Date, OtDutyDateStartEndTime> result = Maps.newHashMapWithExpectedSize(allStartEndOtTimeList.size());
        for (Date date : dateRange) {
            // The lookup uses Date equality, so a duty date only matches if it has the same time
            // of day as the range dates, which are startDate plus whole days.
            List<OtDutyDateStartEndTime> otDutyDateStartEndTimes = allStartEndOtTimeList.get(date);
            if (CollectionUtils.isEmpty(otDutyDateStartEndTimes)) {
                result.put(date, null);
                continue;
            }
            Date startOtTime = null;
            Date endOtTime = null;
            for (OtDutyDateStartEndTime otDutyDateStartEndTime : otDutyDateStartEndTimes) {
                if (otDutyDateStartEndTime == null) {
                    continue;
                }
                Date startTime = otDutyDateStartEndTime.getStartTime();
                // A null running start is overwritten by the next row's start, while a null start
                // never replaces one already found.
                if (startOtTime == null || (startTime != null && startTime.before(startOtTime))) {
                    startOtTime = startTime;
                }
                Date endTime = otDutyDateStartEndTime.getEndTime();
                // The running end changes only while it is still null or when a strictly later
                // non-null end appears; ends 20:00, 21:30 and null leave 21:30.
                if (endOtTime != null && (endTime == null || !endTime.after(endOtTime))) {
                    continue;
                }
                endOtTime = endTime;
            }
            OtDutyDateStartEndTime otDutyDateStartEndTime = new OtDutyDateStartEndTime();
            otDutyDateStartEndTime.setStartTime(startOtTime);
            otDutyDateStartEndTime.setEndTime(endOtTime);
            result.put(date, otDutyDateStartEndTime);

        }
        return result;
    }

    private DynamicObject[] getOtDys(Set<Long> employeeIdSet, Date startDate, Date endDate) {
        HRBaseServiceHelper workServiceHelper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        QFilter personIdFilter = new QFilter("employee.id", "in", employeeIdSet);
        QFilter auditPass = new QFilter("billstatus", "=", "C");
        // Overlap test: a bill counts when it starts on or before endDate and ends on or after
        // startDate, so bills that straddle either boundary are included.
        QFilter dateFilter = new QFilter("startdate", "<=", endDate)
                .and(new QFilter("enddate", ">=", startDate));
        QFilter isNotCancel = new QFilter("iscancel", "=", Boolean.FALSE);
        // Columns of both entry collections are requested because one query returns bills of
        // either apply type.
        String queryColumn = WTCStringUtils.joinOnComma(
                "employee.id",
                "scentry.dutydate",
                "sdentry.otdutydate",
                "otapplytype",
                OtApplyTypeEnum.OT_SD.getCode() + "." + "otstartdate",
                OtApplyTypeEnum.OT_SD.getCode() + "." + "otenddate",
                OtApplyTypeEnum.OT_SC.getCode() + "." + "otdstarttime",
                OtApplyTypeEnum.OT_SC.getCode() + "." + "otdendtime",
                OtApplyTypeEnum.OT_SC.getCode() + "." + "dutydate",
                OtApplyTypeEnum.OT_SD.getCode() + "." + "cancelstatus");
        return workServiceHelper.query(queryColumn, new QFilter[]{isNotCancel, personIdFilter, auditPass, dateFilter});
    }

    private Map<Long, Map<Date, List<OtDutyDateStartEndTime>>> groupAndConvertOtDysByPerson(DynamicObject[] otDys) {
        Map<Long, Map<Date, List<OtDutyDateStartEndTime>>> allResult = Maps.newHashMapWithExpectedSize(otDys.length);
        for (DynamicObject otDy : otDys) {
            long employeeId = otDy.getLong("employee.id");
            // Several bills of one employee merge into a single date map, and their rows for the
            // same duty date are appended to one list.
            Map<Date, List<OtDutyDateStartEndTime>> localDateListMap = allResult.computeIfAbsent(employeeId,
                    k -> Maps.newHashMapWithExpectedSize(10));
            Map<Date, List<OtDutyDateStartEndTime>> employeeOtTimeList = convertDy(otDy);
            employeeOtTimeList.forEach((key, val) -> {
                List<OtDutyDateStartEndTime> otDutyDateStartEndTimes =
                        localDateListMap.computeIfAbsent(key, k -> Lists.newArrayListWithExpectedSize(16));
                otDutyDateStartEndTimes.addAll(val);
            });
        }
        return allResult;
    }

    private Map<Date, List<OtDutyDateStartEndTime>> convertDy(DynamicObject otDy) {
        // getEntryInfoByType supplies the entry collection name and the duty date, start time and
        // end time field names for this bill's apply type.
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otDy.getString("otapplytype"));
        DynamicObjectCollection collection = otDy.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
        Map<Date, List<OtDutyDateStartEndTime>> result = Maps.newHashMapWithExpectedSize(collection.size());
        for (DynamicObject dy : collection) {
            // Rows whose cancelstatus is reported as true by isFieldExpected are skipped, so
            // cancelled detail lines never affect the times.
            if (OTApplyUtil.isFieldExpected(dy,"cancelstatus",true)) {
                continue;
            }
            Date dutyDate = dy.getDate(entryInfoByType.get("DUTY_DAY_NAME"));
            List<OtDutyDateStartEndTime> otTime = result.computeIfAbsent(dutyDate,
                    k -> Lists.newArrayListWithExpectedSize(collection.size()));

            OtDutyDateStartEndTime otDutyDateStartEndTime = new OtDutyDateStartEndTime();
            Date otStartTime = dy.getDate(entryInfoByType.get("START_TIME_NAME"));
            otDutyDateStartEndTime.setStartTime(otStartTime);

            Date otEndTime = dy.getDate(entryInfoByType.get("END_TIME_NAME"));
            otDutyDateStartEndTime.setEndTime(otEndTime);
            otTime.add(otDutyDateStartEndTime);

        }
        return result;
    }

    /**
     * Builds every day from startDate up to and including endDate, one day at a time, keeping
     * startDate's time of day; the 1st to the 3rd gives three dates. The loop ends only because
     * the caller has already rejected a startDate after endDate.
     */
    private List<Date> getDateRange(Date startDate, Date endDate) {
        List<Date> dateRange = Lists.newArrayListWithExpectedSize(10);
        Date lastDate = startDate;
        while (lastDate.getTime() <= endDate.getTime()) {
            dateRange.add(lastDate);
            lastDate = HRDateTimeUtils.addDay(lastDate, 1);
        }
        return dateRange;
    }
}
