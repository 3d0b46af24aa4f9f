/*
 * Checks, per employee and duty day, whether overtime plus leave exceeds 24 hours. It regroups
 * overtime bill entries and leave validation results into OverTwentyFour items keyed by a
 * signature built from employee and day. It then sums each group in mergeOver24 and joins the sums
 * into OverTwentyFourVo rows. The entry point builds three sums: stored overtime, leave, and
 * stored plus in-flow overtime together with leave. Only the last sum decides the result.
 */
package kd.wtc.wtom.business.check;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.OverTwentyFour;
import kd.wtc.wtom.common.model.otapply.OverTwentyFourVo;

public  class TwentyFourCheck {
    private static final Log LOG = LogFactory.getLog(OTApplyUtil.class);

    /**
     * The constructor throws, so the class is used only through its static methods.
     */
    private TwentyFourCheck() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取本单内该归属日及人员，所有时长是否大于24
     */
    public static List<OverTwentyFourVo> getBelongAndPersonDuration(OtCalculateTwentyFourReqInfo reqInfo, Long parentId) {
        if (reqInfo == null) {
            return Collections.emptyList();
        }
        OTApplyBillInitData otApplyBillInitData = reqInfo.getOtApplyBillInitData();
        Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap = reqInfo.getVaValidateTimeRspDtoMap();

        if (otApplyBillInitData == null) {
            return Collections.emptyList();
        }
        //返回值：只包含已存储加班单的时长结果
        Map<String, List<OverTwentyFour>> beforeSumForOtOnProcess = getOtSumResult(otApplyBillInitData, true, reqInfo.getOnlyCheckOperatingDy(), parentId);
        List<OverTwentyFour> otSum = mergeOver24(beforeSumForOtOnProcess, BillTypeEnum.OVERTIMEBILL);

        //汇总假期部分
        Map<String, List<OverTwentyFour>> beforeSumForVa = Maps.newHashMapWithExpectedSize(10);
        Map<String, List<OverTwentyFour>> va24Data = convertVaBill(vaValidateTimeRspDtoMap);
        for (Map.Entry<String, List<OverTwentyFour>> signatureAndData : va24Data.entrySet()) {
            List<OverTwentyFour> overTwentyFourList = beforeSumForVa.computeIfAbsent(signatureAndData.getKey(), key -> new ArrayList<>(10));
            overTwentyFourList.addAll(signatureAndData.getValue());
        }
        List<OverTwentyFour> vaSum = mergeOver24(beforeSumForVa, BillTypeEnum.VACATIONBILL);

        //返回值：包含加班及假期部分的时长的结果
        LOG.info("TwentyFourCheck_getBelongAndEmployeeDuration otSumAll.size = {}", vaSum.size());
        Map<String, List<OverTwentyFour>> allInfo = new HashMap<>(16);
        // Called again with onlyOnOProcess false so that in-flow bills are included; the leave
        // lists are then appended to the matching overtime lists, so one key holds both kinds.
        Map<String, List<OverTwentyFour>> beforeSumForOtAll = getOtSumResult(otApplyBillInitData, false, reqInfo.getOnlyCheckOperatingDy(), parentId);
        allInfo.putAll(beforeSumForOtAll);
        for (Map.Entry<String, List<OverTwentyFour>> signatureAndData : va24Data.entrySet()) {
            List<OverTwentyFour> overTwentyFourList = allInfo.computeIfAbsent(signatureAndData.getKey(), key -> new ArrayList<>(10));
            overTwentyFourList.addAll(signatureAndData.getValue());
        }
        // A null type marks the combined sums as belonging to no single bill type.
        List<OverTwentyFour> otAndVaSum = mergeOver24(allInfo, null);
        LOG.info("TwentyFourCheck_getBelongAndEmployeeDuration otAndVaSum.size = {}", otAndVaSum.size());
        //返回结果为：该归属日期内各人员是否有时长超过24小时的校验结果，加班时长，假期时长
        return mergeResultToVo(otAndVaSum, otSum, vaSum);
    }

    /**
     * Returns overtime entries grouped by signature. With onlyOnOProcess true only the stored sc
     * and sd bills are read. With false the in-flow bills are added too, narrowed to the id of
     * onlyCheckOperatingDy when one is given.
     */
    private static Map<String, List<OverTwentyFour>> getOtSumResult(OTApplyBillInitData otApplyBillInitData, boolean onlyOnOProcess, DynamicObject onlyCheckOperatingDy, Long parentId) {

        DynamicObject[] scEntryWorkBills = otApplyBillInitData.getScFromDBOtBillArr();
        DynamicObject[] sdEntryWorkBills = otApplyBillInitData.getSdFromDBOtBillArr();
        // Drops the stored sd bill whose id equals parentId, so that bill's hours are left out of
        // every sum.
        if (parentId != null) {
            List<DynamicObject> filteredSdEntryWorkBills = Arrays.stream(sdEntryWorkBills)
                .filter(
                    obj -> !parentId.equals(obj.getLong("id"))).collect(Collectors.toList());
            sdEntryWorkBills = filteredSdEntryWorkBills.toArray(new DynamicObject[]{});
        }
        List<DynamicObject> entryWorkBill = Lists.newArrayList(scEntryWorkBills);
        entryWorkBill.addAll(Lists.newArrayList(sdEntryWorkBills));

        List<DynamicObject> finalOperatingSdDyList = new ArrayList<>(10);
        List<DynamicObject> finalOperatingScDyList = new ArrayList<>(10);
        if (!onlyOnOProcess) {
            finalOperatingSdDyList.addAll(otApplyBillInitData.getScOperatingOtBillList());
            finalOperatingScDyList.addAll(otApplyBillInitData.getSdOperatingOtBillList());

            //指定了要校验的单据时，流转中的单据只保留该单据
            if (onlyCheckOperatingDy != null) {
                long onlyUseDyId = onlyCheckOperatingDy.getLong("id");
                // Both lists are filtered in place by iterator; if nothing matches they end up
                // empty and only stored bills count.
                Iterator<DynamicObject> sdIterator = finalOperatingSdDyList.iterator();
                while (sdIterator.hasNext()) {
                    DynamicObject next = sdIterator.next();
                    if (next.getLong("id") != onlyUseDyId) {
                        sdIterator.remove();
                    }
                }
                Iterator<DynamicObject> scIterator = finalOperatingScDyList.iterator();
                while (scIterator.hasNext()) {
                    DynamicObject next = scIterator.next();
                    if (next.getLong("id") != onlyUseDyId) {
                        scIterator.remove();
                    }
                }
            }
        }

        entryWorkBill.addAll(finalOperatingSdDyList);
        entryWorkBill.addAll(finalOperatingScDyList);


        Map<String, List<OverTwentyFour>> beforeSumForOt = Maps.newHashMapWithExpectedSize(10);
        // Each bill is converted on its own and its groups are merged into one map, so
        // same-signature entries from different bills gather in one list.
        for (DynamicObject otBillDy : entryWorkBill) {
            Map<String, List<OverTwentyFour>> afterConvertData = convertOtBill(otBillDy);
            for (Map.Entry<String, List<OverTwentyFour>> signatureAndData : afterConvertData.entrySet()) {
                List<OverTwentyFour> overTwentyFourList = beforeSumForOt.computeIfAbsent(signatureAndData.getKey(), key -> new ArrayList<>(10));
                overTwentyFourList.addAll(signatureAndData.getValue());
            }
        }

        return beforeSumForOt;
    }

    /**
     * Iterates the combined sums, so a key with only leave or only overtime still yields a row;
     * result size equals the number of combined keys.
     */
    private static List<OverTwentyFourVo> mergeResultToVo(List<OverTwentyFour> otAndVaSum, List<OverTwentyFour> otSum, List<OverTwentyFour> vaSum) {
        Map<String, OverTwentyFour> otVaMap = getEmployeeDateMap(otAndVaSum);
        Map<String, OverTwentyFour> otMap = getEmployeeDateMap(otSum);
        Map<String, OverTwentyFour> vaMap = getEmployeeDateMap(vaSum);

        List<OverTwentyFourVo> result = Lists.newArrayListWithExpectedSize(otAndVaSum.size());
        for (Map.Entry<String, OverTwentyFour> otVa : otVaMap.entrySet()) {
            String key = otVa.getKey();
            OverTwentyFour value = otVa.getValue();
            OverTwentyFourVo newResult = new OverTwentyFourVo();
            // The check passes when the combined seconds are at most 86400 (24 hours); e.g. 72000
            // overtime plus 18000 leave gives 90000 and fails, while exactly 86400 passes.
            newResult.setCheckResult(value.getDuration().compareTo(OTApplyBillAssemblyResultService.DAY_SECOND) <= 0);
            newResult.setDutyDate(value.getBelongDate());
            newResult.setEmployeeBoId(value.getEmployeeBoId());
            // vaSec and otSec stay unset when that kind has no sum for the key; otSec reflects
            // stored overtime only, since otSum excludes in-flow bills.
            if (vaMap.get(key) != null) {
                newResult.setVaSec(vaMap.get(key).getDuration());
            }
            if (otMap.get(key) != null) {
                newResult.setOtSec(otMap.get(key).getDuration());
            }
            result.add(newResult);
        }
        return result;
    }


    /**
     * Keys by the employee id as text followed by the day's millis, or the id alone when the date
     * is null; a later item with the same key replaces an earlier one.
     */
    private static Map<String, OverTwentyFour> getEmployeeDateMap(List<OverTwentyFour> otAndVaSum) {
        if (CollectionUtils.isEmpty(otAndVaSum)) {
            return Collections.emptyMap();
        }
        Map<String, OverTwentyFour> result = Maps.newHashMapWithExpectedSize(otAndVaSum.size());
        for (OverTwentyFour overTwentyFour : otAndVaSum) {
            Long employeeBoId = overTwentyFour.getEmployeeBoId();
            Date belongDate = overTwentyFour.getBelongDate();
            String key = employeeBoId + "";
            if (belongDate != null) {
                key = key + belongDate.getTime();
            }
            result.put(key, overTwentyFour);
        }
        return result;
    }


    /**
     * 合并同人员同日期的重复结果
     */
    private static List<OverTwentyFour> mergeOver24(Map<String, List<OverTwentyFour>> beforeSum, BillTypeEnum billTypeEnum) {
        List<OverTwentyFour> afterSum = Lists.newArrayListWithExpectedSize(beforeSum.size());
        for (Map.Entry<String, List<OverTwentyFour>> inOneEmployeeAndDate : beforeSum.entrySet()) {
            List<OverTwentyFour> value = inOneEmployeeAndDate.getValue();
            if (CollectionUtils.isEmpty(value)) {
                continue;
            }
            OverTwentyFour overTwentyFour = new OverTwentyFour();
            overTwentyFour.setBelongDate(value.get(0).getBelongDate());
            overTwentyFour.setEmployeeBoId(value.get(0).getEmployeeBoId());
            overTwentyFour.setBillTypeEnum(billTypeEnum);
            BigDecimal totalSec = BigDecimal.ZERO;
            for (OverTwentyFour twentyFour : value) {
                totalSec = totalSec.add(twentyFour.getDuration());
            }
            overTwentyFour.setDuration(totalSec);
            afterSum.add(overTwentyFour);
        }
        return afterSum;
    }

    /**
     * 转换假期部分的实体，归属日期取服务接口返回的班次归属日期。
     */
    private static Map<String, List<OverTwentyFour>> convertVaBill(Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap) {
        // A null map yields no leave data rather than an error.
        if (vaValidateTimeRspDtoMap == null) {
            return Collections.emptyMap();
        }
        Map<String, List<OverTwentyFour>> result = Maps.newHashMapWithExpectedSize(10);
        for (Map.Entry<Long, List<VaValidateTimeRspModel>> employeeIdAndVaData : vaValidateTimeRspDtoMap.entrySet()) {
            Long employeeBoId = employeeIdAndVaData.getKey();
            List<VaValidateTimeRspModel> vaValidateTimeRspDtoList = employeeIdAndVaData.getValue();
            for (VaValidateTimeRspModel vaValidateTimeRspDto : vaValidateTimeRspDtoList) {
                DutyShift dutyShift = vaValidateTimeRspDto.getDutyShift();
                // A leave line without a duty shift aborts the whole check with KDBizException.
                if (dutyShift == null) {
                    throw new KDBizException(ResManager.loadKDString("休假时段返回的归属班次不可为空。", "TwentyFourCheck_0", "wtc-wtom-business", new Object[0]));
                }
                // Cut to the day start so that leave lines of the same duty day share one
                // signature.
                Date rosterDate = WTCDateUtils.getDayStart(dutyShift.getRosterDate());
                BigDecimal vaTimeSec = vaValidateTimeRspDto.getVaTimeSec();
                // Built from the employee id and the day-start millis in the same way as in
                // convertOtBill, so leave and overtime of one day land under one key.
                String signature = employeeBoId + "_" + rosterDate.getTime();
                List<OverTwentyFour> overTwentyFourList = result.computeIfAbsent(signature, key -> new ArrayList<>(10));
                OverTwentyFour overTwentyFour = new OverTwentyFour();
                overTwentyFour.setDuration(vaTimeSec);
                overTwentyFour.setEmployeeBoId(employeeBoId);
                overTwentyFour.setBelongDate(rosterDate);

                overTwentyFour.setBillTypeEnum(BillTypeEnum.VACATIONBILL);
                overTwentyFourList.add(overTwentyFour);
            }

        }
        return result;
    }


    /**
     * Turns one overtime bill's entries into duration items grouped by signature; the entry, date
     * and time field names come from OTApplyBillAssemblyResultService.getEntryInfo. A bill without
     * an employee uses id 0.
     */
    private static Map<String, List<OverTwentyFour>> convertOtBill(DynamicObject otDyn) {
        long employeeBoId = 0L;
        Object employeeDyObj = otDyn.get("employee");
        if (employeeDyObj != null) {
            employeeBoId = WTCDynamicObjectUtils.getBaseDataId(otDyn, "employee");
        }

        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(otDyn);
        String otApplyType = otDyn.getString("otapplytype");
        DynamicObjectCollection entryColl = otDyn.getDynamicObjectCollection(entryInfo.get("ENTRY_NAME"));
        Map<String, List<OverTwentyFour>> result = Maps.newHashMapWithExpectedSize(entryColl.size());
        for (DynamicObject entryDy : entryColl) {
            OverTwentyFour overTwentyFour = new OverTwentyFour();
            overTwentyFour.setBillTypeEnum(BillTypeEnum.OVERTIMEBILL);
            Date date = entryDy.getDate(entryInfo.get("DUTY_DAY_NAME"));
            // Entries without a duty day are skipped and add nothing.
            if (date == null) {
                continue;
            }
            overTwentyFour.setEmployeeBoId(employeeBoId);
            overTwentyFour.setBelongDate(date);
            BigDecimal duration = BigDecimal.ZERO;
            // For sd bills the duration is end minus start in seconds to four decimals; e.g. 09:00
            // to 18:30 is 34200000 ms, giving 34200.0000, and missing times abort. For sc bills
            // the otdtime integer is taken as-is, and any other type counts zero.
            if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
                Date entryEndDate = entryDy.getDate(entryInfo.get("END_TIME_NAME"));
                Date entryStartDate = entryDy.getDate(entryInfo.get("START_TIME_NAME"));

                if (entryEndDate == null || entryStartDate == null) {
                    throw new KDBizException(ResManager.loadKDString("单据的开始时间与结束时间不可为空,请联系管理员。", "TwentyFourCheck_1", "wtc-wtom-business", new Object[0]));
                }
                duration = BigDecimal.valueOf(entryEndDate.getTime()).subtract(BigDecimal.valueOf(entryStartDate.getTime())).
                        divide(new BigDecimal("1000"), 4, RoundingMode.HALF_UP);

            } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                duration = new BigDecimal(entryDy.getInt("otdtime") + "");
            }

            overTwentyFour.setDuration(duration);
            String signature = employeeBoId + "_" + date.getTime();
            List<OverTwentyFour> overTwentyFourList = result.computeIfAbsent(signature, key -> new ArrayList<>(10));
            overTwentyFourList.add(overTwentyFour);
        }
        return result;
    }

}
