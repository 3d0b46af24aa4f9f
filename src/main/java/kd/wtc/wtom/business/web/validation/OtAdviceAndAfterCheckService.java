/*
 * Validates one overtime bill entry row against the advance and late-registration (after) limits
 * in the base set that applies to each duty date. doValidate walks the row's advance/after info
 * one duty date at a time. For each date it first runs the period-unit check through
 * AdvanceAfterValidateUtil, then builds a message from any failed advance or after detail, and the
 * first failure ends the row with a single entry error. verifyMaxAdvanceLimit checks the
 * maximum-advance limit for the row's first duty date by matching it against results that
 * getMaxLimit computes once for every bill and entry in the operator context and keeps in
 * maxLimitInfo. Single-style bills get messages without a row number; all others get the 1-based
 * row number.
 */
package kd.wtc.wtom.business.web.validation;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * description: 加班提前/补登超出限制规则
 */
public class OtAdviceAndAfterCheckService extends AbstractOtBillService{

    /**
     * Max-advance results for all entries in the operator context. The field is null until
     * getMaxLimit first fills it, and later calls on this instance reuse it.
     */
    private List<BillServiceAdvAfterResp> maxLimitInfo;

    public OtAdviceAndAfterCheckService(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int rowIndex) {
        super(otApplyBillOperator, checkDy, rowIndex);
    }

    @Override
    public BillValidationResult doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //单据业务校验配置
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtAdviceAndAfterValidator")){
            // When the business rule config does not allow this validator, an empty result with no
            // entry errors is returned.
            return billValidationResult;
        }

        // Duty date mapped to its advance/after check result for this bill and row. An empty map
        // skips the loop and yields an empty result.
        Map<Date, UnifyBillAdvanceAfterInfo> advanceAndAfterInfo = otCheck.getAdvanceAndAfterInfo(billId, rowIndex);

        for(Map.Entry<Date, UnifyBillAdvanceAfterInfo> entry : advanceAndAfterInfo.entrySet()) {

            Date dutyDate = entry.getKey();
            Map<Date, DynamicObject> baseSetDys = otCheck.getBaseSetDy(billId, rowIndex);
            // Base-set objects are keyed by the same duty dates. A date that has no base set gets
            // no advance/after check at all.
            DynamicObject baseDy = baseSetDys.get(dutyDate);
            if(baseDy == null){
                continue;
            }
            UnifyBillAdvanceAfterInfo advanceAfterErrorInfo = entry.getValue();
            // Decides whether messages carry the row number. The period message and
            // getMsgByAdvanceAfterErrorInfo both depend on it.
            boolean singleStyle = isSingleStyle(billDy);

            // 若提前/补登设置的单位为期间，根据期间信息进行校验
            if (verifyPeriod(baseDy, dutyDate)) {
                // Runs only when verifyPeriod finds that the applicable setting uses the period
                // unit. The duty date is passed as a one-element list. item1 false means the date
                // fails the period rule, and item2 holds the text shown to the user.
                Tuples.Tuple2<Boolean, String> period = AdvanceAfterValidateUtil.verifyAfterAndAdvancePeriod(Lists.newArrayList(dutyDate),
                    advanceAfterErrorInfo, advanceAfterErrorInfo.getEmployeeBoId());
                if (!period.item1) {
                    // 单个式场景，省略日期 格式为：不在补登期间内。
                    // 批量式场景，需要显示日期，格式为：第1行：不在补登期间内。
                    String tip = singleStyle ? period.item2 : MessageFormat.format(ResManager.loadKDString("分录{0}行：{1}",
                        "OtAdviceAndAfterCheckService_0", "wtc-wtom-business", new Object[0]), rowIndex + 1, period.item2);
                    // Reporting the first failing duty date and returning at once means later
                    // dates are not checked, so a row gets at most one error from this method.
                    billValidationResult.addEntryError(rowIndex, billId, entryId, tip, BillValidFailEnum.WORK_EXPERINCE);
                    return billValidationResult;
                }
            }

            // 提前、补登检查。
            Tuple<Boolean, String> msgByAdvanceAfterErrorInfo = getMsgByAdvanceAfterErrorInfo(rowIndex, advanceAfterErrorInfo, dutyDate, billDy);
            // A false item1 means the advance or the after limit was exceeded, and item2 already
            // holds the formatted message.
            if(!msgByAdvanceAfterErrorInfo.item1){
                billValidationResult.addEntryError(rowIndex, billId, entryId, msgByAdvanceAfterErrorInfo.item2, BillValidFailEnum.WORK_EXPERINCE);
                return billValidationResult;
            }
        }
        return billValidationResult;
    }

    /**
     * 若设置提前/补登期间则进行期间校验
     */
    private boolean verifyPeriod(DynamicObject baseDy, Date dutyDate) {
        // Picks the setting by comparing the duty date with today in the system default zone. A
        // past date uses the after setting. Today or a future date uses the advance or max-advance
        // setting. For example, a duty date of yesterday with isaftercrl true and afterunit equal
        // to the period code returns true. The same date with only the advance settings at the
        // period unit returns false.
        boolean isPeriodVerify = false;

        // isBefore is strict, so a duty date equal to today falls into the advance branch.
        if (WTCDateUtils.toLocalDate(dutyDate).isBefore(LocalDate.now())) {
            // 补登设置启用，且单位为期间
            isPeriodVerify = baseDy.getBoolean("isaftercrl") &&
                BaseSetUnitTypeEnum.PERIOD.getCode().equals(baseDy.getString("afterunit"));
        } else {
            // 提前设置或者最大提前设置启用，且单位为期间
            isPeriodVerify = (baseDy.getBoolean("isadvancecrl") &&
                BaseSetUnitTypeEnum.PERIOD.getCode().equals(baseDy.getString("advanceunit"))) ||
                (baseDy.getBoolean("ismaxadvancecrl") &&
                    BaseSetUnitTypeEnum.PERIOD.getCode().equals(baseDy.getString("maxadvanceunit")));
        }

        return isPeriodVerify;
    }

    /**
     * 根据校验结果生成提示信息 (仅用于最大提前/补登校验时展示错误消息)
     */
    private Tuple<Boolean, String> getMsgByAdvanceAfterErrorInfo(Integer checkIndex, UnifyBillAdvanceAfterInfo errorInfo, Date checkDate, DynamicObject checkingBillDy) {
        // A missing check result for the date counts as a pass with an empty message.
        if (errorInfo == null) {
            return new Tuple<>(Boolean.TRUE, "");
        }
        // Maps the four unit codes to their display labels so that getAdvanceOrAfterTip can append
        // the label after the number.
        Map<String,String> unitMapping = Maps.newHashMapWithExpectedSize(4);
        unitMapping.put(BaseSetUnitTypeEnum.DAY.getCode(), OTKdStringHelper.unitDay());
        unitMapping.put(BaseSetUnitTypeEnum.MONTH.getCode(), OTKdStringHelper.unitMonth());
        unitMapping.put(BaseSetUnitTypeEnum.PERIOD.getCode(), OTKdStringHelper.unitPeriod());
        unitMapping.put(BaseSetUnitTypeEnum.WEEKDAY.getCode(), OTKdStringHelper.unitWeekDay());
        String advanceUnit = "";
        Integer advanceNum = 0;
        UnifyAdvanceAndAfterDetail advanceDetail = null;
        boolean advancePass = true;
        // A null pass flag is treated as passed. Only an explicit false loads the advance detail's
        // unit and number.
        if (errorInfo.isPassAdvance() != null && !errorInfo.isPassAdvance()) {
            advanceDetail = errorInfo.getAdvanceInfo();
            advanceUnit = advanceDetail.getAdvanceAfterUnit();
            advanceNum = advanceDetail.getAdvanceAfterNum();
            advancePass = false;
        }
        String afterUnit = "";
        int afterNum = 0;
        UnifyAdvanceAndAfterDetail afterDetail = null;
        boolean afterPass = true;
        // Same rule for the after side: a null flag passes, and only false reads the after detail.
        if (errorInfo.isPassAfter() != null && !errorInfo.isPassAfter()) {
            afterDetail = errorInfo.getAfterInfo();
            afterUnit = afterDetail.getAdvanceAfterUnit();
            afterNum = afterDetail.getAdvanceAfterNum();
            afterPass = false;
        }
        StringBuilder result = new StringBuilder();
        boolean pass = true;
        // Both dates are cut to the start of the day, so the time of day is ignored. If the check
        // date is today or later, the advance branch runs; if it is earlier than today, the after
        // branch runs. Because the two conditions exclude each other, at most one message is
        // appended. Example: a check date of today at 18:00 compares equal to today's start, so
        // only an advance failure can be reported.
        Date todayStart = WTCDateUtils.getDayStart(new Date());
        Date checkDateStart = WTCDateUtils.getDayStart(checkDate);
        if (todayStart.compareTo(checkDateStart) <= 0 && !advancePass) {
            // 提前大于最大提前天数
            ApplyBillCheckMsgEnum msgTip;
            if(isSingleStyle(checkingBillDy)){
                msgTip = ApplyBillCheckMsgEnum.ADVANCE_SINGLE;
                // 非多行异常，不需要展示行号
                checkIndex = -1;
            }else {
                msgTip = ApplyBillCheckMsgEnum.ADVANCE;
            }
            // checkIndex may have just been set to -1, which tells getAdvanceOrAfterTip to leave
            // out the row number.
            result.append(getAdvanceOrAfterTip(advanceUnit, advanceNum, checkIndex, unitMapping, msgTip));
            pass = false;
        }
        if (todayStart.compareTo(checkDateStart) > 0 && !afterPass) {
            // 补登超过最大补登天数
            ApplyBillCheckMsgEnum msgTip;
            if(isSingleStyle(checkingBillDy)){
                msgTip = ApplyBillCheckMsgEnum.AFTER_SINGLE;
                // 非多行异常，不需要展示行号
                checkIndex = -1;
            }else {
                msgTip = ApplyBillCheckMsgEnum.AFTER;
            }
            result.append(getAdvanceOrAfterTip(afterUnit, afterNum, checkIndex, unitMapping, msgTip));
            pass = false;
        }
        // Returns true with an empty string when neither side failed for the applicable branch.
        return new Tuple<>(pass, result.toString());
    }
    /**
     * 生成补登和提前的提示信息(仅用于最大提前/补登校验时展示错误消息)
     * @param unit 期间单位
     * @param num 期间单位对应数字
     * @param checkIndex 校验行索引
     * @param unitMapping 单位字典集
     * @param msgEnum 提示信息枚举
     * @return 提示信息
     */
    private String getAdvanceOrAfterTip(String unit,int num,int checkIndex,Map<String,String> unitMapping,ApplyBillCheckMsgEnum msgEnum){
        // If a unit code is not in unitMapping, unitMsg is null.
        String unitMsg = unitMapping.get(unit);
        // -1 marks single-style messages, so the template gets one argument, the number joined to
        // the unit label. For example, 3 with the day label gives "3" followed by the label.
        if(checkIndex == -1){
            return MessageFormat.format(msgEnum.getMsg(), num + unitMsg);
        }
        // Row numbers are shown 1-based: checkIndex 0 appears as 1.
        return MessageFormat.format(msgEnum.getMsg(), checkIndex +1, num + unitMsg);

    }

    /**
     * Checks the row against the maximum-advance limit using only the first value and first key of
     * the base-set map. It returns an empty result when there is no base set or the duty date is
     * before today's start. Otherwise it finds the cached response with the same attendance file,
     * base-set id and check date. A failed match reports either the period tip or a message built
     * from the limit number and unit.
     */
    public BillValidationResult verifyMaxAdvanceLimit() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //单据业务校验配置
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtAdviceAndAfterValidator")){
            return billValidationResult;
        }
        Map<Date, DynamicObject> baseSetDyMap = otCheck.getBaseSetDy(billId, rowIndex);
        Collection<DynamicObject> baseSetDys = baseSetDyMap.values();
        if(CollectionUtils.isEmpty(baseSetDys)){
            return billValidationResult;
        }
        DynamicObject baseDy = baseSetDys.iterator().next();
        Set<Date> dates = baseSetDyMap.keySet();
        Date dutyDate = dates.iterator().next();
        // 当前时间之前的提前单不进行限制校验
        if (dutyDate.before(WTCDateUtils.getDayBegin())) {
            return billValidationResult;
        }
        // Shared across calls on this instance, so the base service is called only once for the
        // whole batch.
        List<BillServiceAdvAfterResp> maxLimit = getMaxLimit();
        BillServiceAdvAfterResp limitResp = null;
        for(BillServiceAdvAfterResp advLimitResp : maxLimit){
            BillServiceBaseNewSetInfo baseSetInfo = advLimitResp.getBaseSetInfo();
            // Responses that lack a base set, a base-set object or check dates cannot be matched
            // and are skipped.
            if(baseSetInfo == null || baseSetInfo.getBaseSetDy() == null || WTCCollections.isEmpty(baseSetInfo.getCheckDates())){
                continue;
            }
            LinkedHashSet<LocalDate> checkDates = baseSetInfo.getCheckDates();
            // Only the first check date is compared. getMaxLimit builds each range from dutyDate
            // to dutyDate.
            LocalDate next = checkDates.iterator().next();
            if(next == null){
                continue;
            }
            Date checkDate = WTCDateUtils.toDate(next);
            long baseSetPkId = baseSetInfo.getBaseSetDy().getLong("id");
            long attFileBoIdFromInfo = baseSetInfo.getAttFileBoId();
            long time = checkDate.getTime();
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy,"attfile");
            // All three must agree. The date is compared by exact millisecond value, so the duty
            // date must equal the Date that WTCDateUtils.toDate gives for the check date.
            if(attFileBoId == attFileBoIdFromInfo && baseDy.getLong("id") == baseSetPkId && ((dutyDate.getTime() == time))){
                limitResp = advLimitResp;
                break;
            }
        }
        // No matching response, or a passed check, leaves the result empty.
        if(limitResp != null && !limitResp.isPassCheck()){
            boolean singleStyle = isSingleStyle(billDy);
            String maxLimitUnit = limitResp.getLimitUnit();
            if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(maxLimitUnit)) {
                BillPeriodInfoResp matchBillPeriodCheck = limitResp.getBillPeriodInfoResp();
                // When the period-unit check fails, its own tip is used. If it passed, execution
                // falls through to the generic max-advance message below.
                if (!matchBillPeriodCheck.isMaxAdvancePeriodCheck()) {
                    String multiDates = MessageFormat.format(ResManager.loadKDString("分录{0}行：{1}",
                        "OtAdviceAndAfterCheckService_0", "wtc-wtom-business", new Object[0]), rowIndex + 1, matchBillPeriodCheck.getTipInfo());
                    String singleDate = matchBillPeriodCheck.getTipInfo();
                    String tip = singleStyle ? singleDate : multiDates;
                    billValidationResult.addEntryError(rowIndex, billId, entryId, tip, BillValidFailEnum.WORK_EXPERINCE);
                    return billValidationResult;
                }

            }
            Map<String,String> unitMapping = Maps.newHashMapWithExpectedSize(4);
            unitMapping.put(BaseSetUnitTypeEnum.MONTH.getCode(), OTKdStringHelper.unitMonth());
            unitMapping.put(BaseSetUnitTypeEnum.PERIOD.getCode(), OTKdStringHelper.unitPeriod());
            unitMapping.put(BaseSetUnitTypeEnum.DAY.getCode(), OTKdStringHelper.unitDay());
            unitMapping.put(BaseSetUnitTypeEnum.WEEKDAY.getCode(), OTKdStringHelper.unitWeekDay());
            // Label for the limit's unit code. An unknown code gives null.
            String unit = unitMapping.get(limitResp.getLimitUnit());
            String tip = isSingleStyle(billDy) ?
                    MessageFormat.format(ApplyBillCheckMsgEnum.MAXADVANCE_SINGLE.getMsg(), limitResp.getLimitNum(), unit) :
                    MessageFormat.format(ApplyBillCheckMsgEnum.MAXADVANCE.getMsg(),rowIndex + 1, limitResp.getLimitNum(), unit);
            billValidationResult.addEntryError(rowIndex, billId, entryId, tip , BillValidFailEnum.WORK_EXPERINCE);
            return billValidationResult;
        }
        return billValidationResult;
    }

    /**
     *  获取最大提前检查结果,保证只调用一次checkAdvanceAfter方法,减少调用基础服务次数
     */
    private List<BillServiceAdvAfterResp> getMaxLimit() {
        // Built lazily on the first call. Every later call on this instance returns the same list.
        if(maxLimitInfo == null){
            // Walks every bill and every entry in the context, not just this row, so that a single
            // checkAdvanceAfter call covers the whole batch.
            List<UnifyBillApplyInitInfo> initInfos = otCheck.getInfoContext().getInitInfos();
            List<BillServiceBaseNewSetInfo> baseSet = new ArrayList<>(10);
            for(UnifyBillApplyInitInfo initInfo : initInfos){
                List<UnifyBillApplyServiceEntryInitInfo> entryInitInfoList = initInfo.getEntryInitInfoList();
                for(UnifyBillApplyServiceEntryInitInfo entryInitInfo : entryInitInfoList){
                    Map<Date, DynamicObject> baseSetDy = otCheck.getBaseSetDy(initInfo.getBillId(), entryInitInfo.getEntryIndex());
                    // Creates one request per duty date, carrying the base set, the attendance
                    // file, the employee resolved from that file, and a one-day check range.
                    baseSetDy.forEach((dutyDate, baseDy) -> {
                        BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                        baseSetInfo.setBaseSetDy(baseDy);
                        baseSetInfo.setAttFileBoId(initInfo.getAttFileBoId());
                        baseSetInfo.setEmployeeBoId(otCheck.getEmployeeIdByAttFileBoId(initInfo.getAttFileBoId()));
                        baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(dutyDate,dutyDate));
                        baseSet.add(baseSetInfo);
                    });
                }
            }
            // Requests only MAX_ADVANCE, and names the base-set fields that hold its unit, offset
            // and control flag.
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);
            Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
            maxField.put(BillAdvanceAfterFieldEnum.UNIT, "maxadvanceunit");
            maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxadvancenum");
            maxField.put(BillAdvanceAfterFieldEnum.CTRL, "ismaxadvancecrl");
            advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE,maxField);

            BillBaseStateLessService service = new BillBaseStateLessService();
            Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap = service.checkAdvanceAfter(baseSet, advanceAndAfterInfo);
            // If the service returns no MAX_ADVANCE entry, the field stays null, and the next call
            // runs the service again.
            maxLimitInfo = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        }
        return maxLimitInfo;
    }
}
