/*
 * Resolves the duty (calculation) dates for one entry row and adds an error when none are found.
 * When a specific reason comes back with the empty list, that reason's description replaces the
 * generic message. On success, the first duty date is stored as custom data on the result, where
 * OtBillAttFileCheckService reads it.
 */
package kd.wtc.wtom.business.web.validation;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

/**
 * description: 加班单获取 计算日期校验。
 */
public class OtBillDutyDateCheckService extends AbstractOtBillService{
    public OtBillDutyDateCheckService(OTApplyBillOperator otApplyBillOperator, DynamicObject checkDy, int rowIndex) {
        super(otApplyBillOperator, checkDy, rowIndex);
    }

    @Override
    public BillValidationResult doValidate() {
        BillValidationResult billValidationResult = new BillValidationResult();
        // 1.加班单子表没有计算日期校验
        Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDateResult = otCheck.getDutyDate(billId, rowIndex);
        if (LOG.isDebugEnabled()) {
            // Serializes the tuple to JSON only when debug logging is on, to avoid the cost
            // otherwise.
            LOG.debug("OTApplyBillAssemblyResultService.getDutyDate dutyDateResult = {}", JSON.toJSONString(dutyDateResult));
        }
        // 未获取到计算日期
        String msg;
        // The default message is prepared before the empty case is known, and a specific reason
        // may replace it below.
        if(isSingleStyle(billDy)){
            msg = ApplyBillCheckMsgEnum.NODUTYDATE_SINGLE.getMsg();
        }else {
            msg = MessageFormat.format(ApplyBillCheckMsgEnum.NODUTYDATE.getMsg(), rowIndex + 1);
        }
        List<Date> dutyDates = dutyDateResult.item1;
        // An empty date list always produces an error, and item2 only decides which text is shown.
        if (dutyDates.isEmpty()) {
            if (dutyDateResult.item2 != null) {
                // 存在具体的错误原因时，提示该原因
                if(isSingleStyle(billDy)){
                    msg = dutyDateResult.item2.getDescription();
                }else{
                    msg = MessageFormat.format(ApplyBillCheckMsgEnum.NOPERIODORI.getMsg(), rowIndex + 1,  dutyDateResult.item2.getDescription());
                }
            }
            // No BillValidFailEnum is attached to this error.
            billValidationResult.addEntryError(rowIndex ,billId, entryId, msg , null);
        } else {
            // 存在计算日期时返回首个计算日期，便于后续校验使用
            billValidationResult.setCustomData(dutyDates.get(0));
        }
        return billValidationResult;
    }
}
