/*
 * Finds, for each split cross-day overtime sub-bill, the first other record of the same employee
 * whose time range overlaps it. getRepeatedBill collects stored bills and in-flow bills from the
 * init data, optionally narrowing the in-flow ones to a single bill. It turns them and the leave
 * validation results into OtTimeBucket lists. getOtRepeat then compares each sd bucket against
 * every sc, sd and leave bucket, and repeatTime hands the interval test to OTApplyUtil.repeatTime.
 */
package kd.wtc.wtom.business.check;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket;
import kd.wtc.wtbs.business.model.worktimebucket.OtTimeRepeated;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.business.OTApplyUtil;

public class OtTimeRepeatedService {

    /**
     * <p>获取加班跨天单子里的当跨天的跨天单中，和他关联的正在流转单[外加本单其他跨天子单]、已存储假期、已存在加班存在跨天重复的结果</p>
     *
     * @return key:billId,value:List<OtTimeRepeated>。没有异常时，返回的map一定不会包含null的entry
     */
    public Map<Long, List<OtTimeRepeated>> getRepeatedBill(OtCalculateRepeatReqInfo reqInfo) {
        if (reqInfo == null) {
            return Collections.emptyMap();
        }
        OTApplyBillInitData otApplyBillInitData = reqInfo.getOtApplyBillInitData();
        Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap = reqInfo.getVaValidateTimeRspDtoMap();
        DynamicObject onlyCheckOperatingDy = reqInfo.getOnlyCheckOperatingDy();

        if (otApplyBillInitData == null) {
            return Collections.emptyMap();
        }
        // The start date only gates the check: without it nothing is compared and an empty map
        // comes back.
        Date minBelongDate = otApplyBillInitData.getStartDate();

        if (minBelongDate == null) {
            return Collections.emptyMap();
        }
        // Stored bills always take part; in-flow bills are appended to these new lists below.
        List<DynamicObject> finalOperatingScDyList = new ArrayList<>(10);
        finalOperatingScDyList.addAll(Lists.newArrayList(otApplyBillInitData.getScFromDBOtBillArr()));
        List<DynamicObject> finalOperatingSdDyList = new ArrayList<>(10);
        finalOperatingSdDyList.addAll(Lists.newArrayList(otApplyBillInitData.getSdFromDBOtBillArr()));

        List<DynamicObject> scOperatingOtBillList = otApplyBillInitData.getScOperatingOtBillList();
        // When a single bill is named, only in-flow entries with its id are added; e.g. in-flow
        // ids 11, 12, 13 with a named id 12 add just bill 12. Otherwise every in-flow bill is
        // added.
        if (onlyCheckOperatingDy != null && CollectionUtils.isNotEmpty(scOperatingOtBillList)) {
            long onlyCheckOperatingDyId = onlyCheckOperatingDy.getLong("id");
            for (DynamicObject dynamicObject : scOperatingOtBillList) {
                if (dynamicObject.getLong("id") == onlyCheckOperatingDyId) {
                    finalOperatingScDyList.add(dynamicObject);
                }
            }

        } else {
            finalOperatingScDyList.addAll(scOperatingOtBillList);
        }

        List<DynamicObject> sdOperatingOtBillList = otApplyBillInitData.getSdOperatingOtBillList();
        if (onlyCheckOperatingDy != null && CollectionUtils.isNotEmpty(sdOperatingOtBillList)) {
            long onlyCheckOperatingDyId = onlyCheckOperatingDy.getLong("id");
            for (DynamicObject dynamicObject : sdOperatingOtBillList) {
                if (dynamicObject.getLong("id") == onlyCheckOperatingDyId) {
                    finalOperatingSdDyList.add(dynamicObject);
                }
            }
        } else {
            finalOperatingSdDyList.addAll(sdOperatingOtBillList);
        }

        List<OtTimeBucket> scTimeBucket = OTApplyUtil.getExistTimeBucketByScDy(finalOperatingScDyList);

        List<OtTimeBucket> sdTimeBucket = OTApplyUtil.getExistTimeBucketBySdDy(finalOperatingSdDyList);

        // Leave buckets are built per employee from the validation results; the map is iterated
        // directly, so it must be non-null here.
        List<OtTimeBucket> vaTimeBucket = new ArrayList<>(10);
        for (Map.Entry<Long, List<VaValidateTimeRspModel>> vaInfo : vaValidateTimeRspDtoMap.entrySet()) {
            Long employeeId = vaInfo.getKey();
            List<VaValidateTimeRspModel> value = vaInfo.getValue();
            vaTimeBucket.addAll(OTApplyUtil.getVaBucket(employeeId, value));
        }
        return getOtRepeat(scTimeBucket, sdTimeBucket, vaTimeBucket);

    }

    /**
     * 跨天校验判断跨天加班子单是否有重复
     *
     * @return key:billId，value：该单据加班跨天是否重复的结果（包含重叠时间和重复类型，若数据为空集合，则说明该单据的跨天加班无重复）
     */
    private Map<Long, List<OtTimeRepeated>> getOtRepeat(List<OtTimeBucket> scTimeBucket, List<OtTimeBucket> sdTimeBucket,
                                                        List<OtTimeBucket> vaBucket) {

        // Only sd buckets are checked; sc and leave buckets serve only as the other side of a
        // comparison, so allInfo holds all three kinds, sd included.
        Map<Long, List<OtTimeRepeated>> result = new HashMap<>(16);
        List<OtTimeBucket> allInfo = Lists.newArrayList(scTimeBucket);
        allInfo.addAll(sdTimeBucket);
        allInfo.addAll(vaBucket);
        for (OtTimeBucket otTimeBucket : sdTimeBucket) {
            final long billId = otTimeBucket.getBillId();
            long parentId = otTimeBucket.getParentId();

            // Registered before comparing, so every checked bill id gets an entry; an empty list
            // means no overlap was found.
            List<OtTimeRepeated> otTimeRepeatedList = result.computeIfAbsent(billId, key -> new ArrayList<>(10));
            long employeeBoId = otTimeBucket.getEmployeeBoId();
            for (OtTimeBucket compareTimeBucket : allInfo) {
                long verifyBillId = compareTimeBucket.getBillId();
                // 跨天拆分的子单与父单之间的校验不算重复
                if (billId == verifyBillId || employeeBoId != compareTimeBucket.getEmployeeBoId() || parentId == verifyBillId) {
                    continue;
                }
                Tuples.Tuple3<Boolean, Date, Date> verifyResult = repeatTime(otTimeBucket, compareTimeBucket);
                if (verifyResult.item1) {
                    // 查找到时间重叠的第一个单子后，就不需要继续校验，所以break
                    OtTimeRepeated repeated = new OtTimeRepeated();
                    // The repeat type and bill number come from the conflicting bucket, while bill
                    // id and entry index identify the sd bucket being checked.
                    repeated.setOtRepeatedEnum(compareTimeBucket.getBillBucketEnum());
                    repeated.setBillId(billId);
                    repeated.setEntryIndex(otTimeBucket.getCheckingIndex());
                    // item2 and item3 are the bounds of the overlapping stretch returned by
                    // OTApplyUtil.repeatTime.
                    repeated.setRepeatedStartTime(verifyResult.item2);
                    repeated.setRepeatedEndTime(verifyResult.item3);
                    repeated.setBillNo(compareTimeBucket.getBillNo());
                    otTimeRepeatedList.add(repeated);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Converts both buckets' start and end to Date and lets OTApplyUtil.repeatTime decide; item1
     * is the overlap flag that getOtRepeat tests.
     */
    private Tuples.Tuple3<Boolean, Date, Date> repeatTime(OtTimeBucket needVerify, OtTimeBucket compare) {
        Date start = WTCDateUtils.toDate(needVerify.getStartTime());
        Date end = WTCDateUtils.toDate(needVerify.getEndTime());
        Date splitStart = WTCDateUtils.toDate(compare.getStartTime());
        Date splitEnd = WTCDateUtils.toDate(compare.getEndTime());
        return OTApplyUtil.repeatTime(start, end, splitStart, splitEnd);
    }

}
