/*
 * Checks that the employee's attendance file had version permission on each duty date of the entry
 * row. It first runs OtBillDutyDateCheckService for the same row and returns that result unchanged
 * if it failed. On success, every duty date whose permission flag is false adds an entry error
 * tagged DUTYAUTH that names that date in the user's date format, so one row can collect several
 * errors.
 */
package kd.wtc.wtom.business.web.validation;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * description: 加班人员版本权限
 */
public class OtBillAttFileCheckService extends AbstractOtBillService{
    public OtBillAttFileCheckService(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int rowIndex) {
        super(otApplyBillOperator, checkDy, rowIndex);
    }

    @Override
    public BillValidationResult doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //单据业务校验配置
        if (!otCheck.getBizRuleConfig().canDoRun("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillAttFileVersionAuthValidator")){
            return billValidationResult;
        }
        // 加班人员版本权限校验
        long billId = billDy.getLong("id");
        // Duty date mapped to whether the attendance file version was authorized on that date.
        Map<Date, Boolean> dutyAuth = otCheck.getDutyAuth(billId,rowIndex);
        OtBillDutyDateCheckService dutyDateCheckService = new OtBillDutyDateCheckService((OTApplyBillOperator) check, billDy, rowIndex);
        BillValidationResult dutyDateResult = dutyDateCheckService.doValidate();
        //若计算日期报错，则直接异常
        if(!dutyDateResult.isSuccess()){
            return dutyDateResult;
        }
        for (Map.Entry<Date, Boolean> entry : dutyAuth.entrySet()) {
            // A false flag means no permission; the message names the date that failed.
            if (!entry.getValue()) {
                String dutyDateStr = otCheck.getUserSimpleDateFormat().format(entry.getKey());
                String msg;
                if(isSingleStyle(billDy)){
                    msg = MessageFormat.format(ApplyBillCheckMsgEnum.NOATTFILEAUTHINTIME_SINGLE.getMsg(), dutyDateStr);
                }else {
                    msg = MessageFormat.format(ApplyBillCheckMsgEnum.NOATTFILEAUTHINTIME.getMsg(), rowIndex + 1, dutyDateStr);
                }
                billValidationResult.addEntryError(rowIndex ,billId, entryId, msg , BillValidFailEnum.DUTYAUTH);
            }
        }
        return billValidationResult;
    }

}
