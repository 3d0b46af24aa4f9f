/*
 * Rejects an entry row whose overtime duration is zero or negative. Which field is read depends on
 * the bill's otapplytype: intottime for OT_SD and otdtime for OT_SC. Any other type is not
 * checked. Single-style bills get a message without a row number, and other bills get the 1-based
 * row number.
 */
package kd.wtc.wtom.business.web.validation;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * description: 加班时长为0校验
 */
public class OtBillDurationZeroCheckService extends AbstractOtBillService{
    public OtBillDurationZeroCheckService(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int rowIndex) {
        super(otApplyBillOperator, checkDy, rowIndex);
    }

    @Override
    public BillValidationResult doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        //单据业务校验配置
        if (!check.getBizRuleConfig().canDoRun("kd.wtc.wtom.opplugin.web.overworkapply.ot.validator.OtBillDurationZeroValidator")){
            return billValidationResult;
        }
        if(OtApplyTypeEnum.OT_SD.getNum().equals(billDy.getString("otapplytype"))){
            // For OT_SD bills the duration is read from intottime as an int.
            int duration = entryDy.getInt("intottime");
            // The check covers both zero and negative values: 0 fails and 1 passes.
            if(duration <= 0) {
                String msg;
                if(isSingleStyle(billDy)){
                    msg = ApplyBillCheckMsgEnum.BIGGERZERO_SINGLE.getMsg();
                }else {
                    msg = MessageFormat.format(ApplyBillCheckMsgEnum.BIGGERZERO.getMsg(), rowIndex + 1);
                }
                billValidationResult.addEntryError(rowIndex ,billId, entryId, msg , BillValidFailEnum.LARGETZERO);
            }
        }
        // A separate if rather than else. The two codes differ, so at most one block adds an
        // error.
        if(OtApplyTypeEnum.OT_SC.getNum().equals(billDy.getString("otapplytype"))) {
            int duration = entryDy.getInt("otdtime");
            if (duration <= 0) {
                String msg;
                if(isSingleStyle(billDy)){
                    msg = ApplyBillCheckMsgEnum.BIGGERZERO_SINGLE.getMsg();
                }else {
                    msg = MessageFormat.format(ApplyBillCheckMsgEnum.BIGGERZERO.getMsg(), rowIndex + 1);
                }
                billValidationResult.addEntryError(rowIndex, billId, entryId, msg, BillValidFailEnum.LARGETZERO);
            }
        }
        return billValidationResult;
    }
}
