/*
 * Checks whether the employee's work experience has a gap on the overtime duty date of one bill
 * row, and adds a row error when it does. It loads all attendance file versions and job details
 * through otCheck and gets the duty date from OtBillDutyDateCheckService. It then asks
 * BillAttFileService.missJobDetail for gaps over that single day.
 */
package kd.wtc.wtom.business.web.validation;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtbs.common.model.billservice.BillAttFileAndJobDetail;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * 工作经历空缺校验
 */
public class OTBillWorkExperienceCheckService extends AbstractOtBillService {


    public OTBillWorkExperienceCheckService(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int index) {
        super(otApplyBillOperator, checkDy, index);
    }
    /**
     * Every pass case returns a result with no errors added, and only a found gap adds one.
     */
    @Override
    public BillValidationResult doValidate() {
        BillValidationResult billValidationResult =  new BillValidationResult();
        // 校验工作经历空缺
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillWorkExperienceValidator")) {
            return billValidationResult;
        }
        // 查询考勤档案所有版本
        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDy, "attfile");
        List<DynamicObject> attFileAllVersion = otCheck.getAttFileAllVersion(attFileBoId);
        // 查询所有的工作经历
        List<BillAttFileAndJobDetail> jobDetailByAttFileBoId  = otCheck.getJobDetailByAttFileBoId(attFileBoId);
        // With no attendance file versions there is nothing to compare, so the row passes, even
        // though job details were already queried.
        if (WTCCollections.isEmpty(attFileAllVersion)) {
            return billValidationResult;
        }
        // 生效日期
        OtBillDutyDateCheckService dutyDateCheckService = new OtBillDutyDateCheckService((OTApplyBillOperator) check,billDy,rowIndex);
        BillValidationResult dutyDateResult = dutyDateCheckService.doValidate();
        if (!dutyDateResult.isSuccess()){
            return dutyDateResult;
        }
        // On success, the duty date comes back in the custom data of the nested result.
        Date dutyDate = (Date)dutyDateResult.getCustomData();
        // 校验工作经历空缺
        BillAttFileService attFileService = new BillAttFileService();
        // Start and end are both the duty date, so only gaps that touch that one day are returned.
        List<Tuples.Tuple2<LocalDate, LocalDate>> crossDate = attFileService.missJobDetail(WTCDateUtils.toLocalDate(dutyDate),WTCDateUtils.toLocalDate(dutyDate), attFileAllVersion, jobDetailByAttFileBoId);
        if (WTCCollections.isEmpty(crossDate)) {
            return billValidationResult;
        }
        // Only the first gap in the list is used.
        Optional<Tuples.Tuple2<LocalDate,LocalDate>>  crossDateOptional = WTCCollectionIndexUtil.getEleFromList(crossDate, 0);
        if (!crossDateOptional.isPresent()) {
            return billValidationResult;
        }
        Tuples.Tuple2<LocalDate,LocalDate> crossResult = crossDateOptional.get();
        String fixPre = "";
        if (crossResult.item1.isEqual(crossResult.item2)){
            fixPre = WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(crossResult.item1));
        }else {
            fixPre = WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(crossResult.item1)) + OTKdStringHelper.to()
                    + WTCInteDateUtil.formatDateBySysTzAndUserFmt(WTCDateUtils.toDate(crossResult.item2));
        }
        // Single-style bills get the message without a row number. Otherwise the 1-based row
        // number goes into the message, so rowIndex 0 appears as row 1.
        boolean singleStyle = isSingleStyle(billDy);
        String finalTip = "";
        if (singleStyle){
            finalTip = ApplyBillCheckMsgEnum.WORK_EXPERIENCE_SINGLE.getMsg();
        }else {
            finalTip  = MessageFormat.format((ApplyBillCheckMsgEnum.WORK_EXPERIENCE.getMsg()),(rowIndex + 1));
        }
        // The error is tied to this row index, bill id and entry id, with fail type
        // WORK_EXPERINCE.
        billValidationResult.addEntryError(rowIndex, billId, entryId, finalTip , BillValidFailEnum.WORK_EXPERINCE);
        return billValidationResult;
    }


}
