/*
 * Validates the batch overtime info form in a fixed order: the overtime type, then both times,
 * then end strictly after start, then at least one person in entryentity. Only the first failing
 * check sets a message. When all of them pass, the maximum-entry check in BatchOtApplyService
 * decides the final response.
 */
package kd.wtc.wtom.business.batch;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtom.common.constants.batch.BatchOtInfoConstants;
import kd.wtc.wtom.common.constants.batch.BatchOtKDString;

/**
 * <p> 加班信息服务类型 </p>
 */
@SingletonBean
public class BatchOtInfoService implements BatchOtInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchOtInfoService.class);

    /**
     * 加班规则校验
     */
    public BillResponse checkOtRule(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity(true);
        long otTypeId = dataEntity.getLong("ottype.id");
        Date startTime = dataEntity.getDate("starttime");
        Date endTime = dataEntity.getDate("endtime");
        String errorMsg = "";
        if (otTypeId == 0) {
            errorMsg = BatchOtKDString.pleaseInputOtType();
        } else if (startTime == null || endTime == null) {
            errorMsg = BatchOtKDString.pleaseInputOtTime();
        } else if (!endTime.after(startTime)) {
            errorMsg = BatchOtKDString.endTimeMustAfterStartTime();
        }
        else{
            // 受加班人员校验
            DynamicObjectCollection otInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(otInfoColl)) {
                errorMsg = BatchOtKDString.mustOneOtPerson();
            }
        }
        // The entry-limit check runs only when the basic checks succeed. It takes the form's
        // countotentry as the existing count, and its response replaces the one built here.
        BillResponse billResponse = BillResponse.emptyIsSuccess(errorMsg);
        if (billResponse.isSuccess()) {
            int hasCount = dataEntity.getInt("countotentry");
            billResponse = BatchOtApplyService.getInstance().checkBatchOtMaxEntry(model,hasCount);
        }
        return billResponse;
    }

}
