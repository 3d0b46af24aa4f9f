/*
 * Prepares overtime bill checks on the calling side and sends them to the remote
 * "IBatchOtCheckMicroService" through the inherited invokeCheckService. Each public check method
 * first fills the inherited state: opKey, checkIndex, the bills to check, the bills used for
 * repeat comparison and the rule entity number. Only after that does it invoke the service, so
 * these fields must be assigned before the call. assembleBatchBillCheckVo copies that state, plus
 * the admin org set fixed at construction, into a BatchOtCheckVo for a given list of bills. Every
 * failure is logged and rethrown as a KDBizException.
 */
package kd.wtc.wtom.business.batch;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCheckDispatchService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtom.common.batch.BatchOtCheckVo;
import kd.wtc.wtom.common.constants.batch.BatchOtKDString;

public class BatchOtCheckDispatchService extends BatchBillCheckDispatchService {

    private static final Log LOG = LogFactory.getLog(BatchOtCheckDispatchService.class);
    /**
     * Admin orgs resolved once from adminOrgId in the constructor; the same set is put into every
     * value object this instance builds.
     */
    private Set<Long> adminOrgSet;
    private static final String SERVICENAME = "IBatchOtCheckMicroService";

    public BatchOtCheckDispatchService(String appId, String authEntityId, long orgId, long adminOrgId) {
        super(appId, authEntityId, orgId);
        // The lookup runs once per instance, so every later check on this instance uses the admin
        // org scope of the adminOrgId given here.
        adminOrgSet = BatchOtApplyService.getInstance().getBatchOtLimitAdminOrg(adminOrgId);
        setInvokeAppId("wtom");
    }

    public BatchBillCheckResult checkBatchOtInfo(DynamicObject batchOtInfoDyn, DynamicObject mainBillDy, int editRowIndex) {
        LOG.info("BatchOtCheckDispatchService.checkBatchOtInfo begin");
        // The edited row index is also sent to the remote side as the check index. There, a
        // negative value makes failure messages get the batch row prefix.
        checkIndex = editRowIndex;
        opKey = "save";
        oriBillDys = BatchOtModelTransferUtil.transferToOtApply(batchOtInfoDyn);
        // Without a main bill, repeatBillDys and batchBillParentId are not assigned here. The
        // repeat comparison then has no sibling rows from the main bill.
        if (mainBillDy != null) {
            repeatBillDys = BatchOtModelTransferUtil.transferBatchOtEntryToOtApply(mainBillDy, checkIndex, -1);
            batchBillParentId = mainBillDy.getLong("parent");
        }
        BatchBillCheckResult billCheckResult;
        try {
            // A missing ischangebill property counts as false. That selects the apply rule entity
            // instead of the update one.
            boolean isChangeBill = batchOtInfoDyn.containsProperty("ischangebill") && batchOtInfoDyn.getBoolean("ischangebill");
            bizRuleEntityNumber = isChangeBill ? "wtom_batchotupdate" : "wtom_batchotapply";
            billCheckResult = invokeCheckService(SERVICENAME, "checkBatchOtInfo");
        } catch (Exception ex) {
            LOG.warn("BatchOtCheckDispatchService.checkBatchOtInfo exception", ex);
            // A KDBizException that arrives as the cause keeps its own message. Any other failure
            // is replaced by the generic batch check message.
            if (ex.getCause() instanceof KDBizException) {
                throw new KDBizException(ex.getCause().getMessage());
            }
            throw new KDBizException(BatchOtKDString.batchOtCheckException());
        }
        LOG.info("BatchOtCheckDispatchService.checkBatchOtInfo end");
        return billCheckResult;
    }

    public BatchBillCheckResult checkBatchApply(DynamicObject mainBillDy, String opKey) {
        LOG.info("BatchOtCheckDispatchService.checkBatchApply begin,opKey:{}", opKey);
        this.opKey = opKey;
        oriBillDys = BatchOtModelTransferUtil.transferBatchOtEntryToOtApply(mainBillDy, -1, -1);
        BatchBillCheckResult billCheckResult;
        try {
            bizRuleEntityNumber = "wtom_batchotapply";
            billCheckResult = invokeCheckService(SERVICENAME, "checkBatchApply");
        } catch (Exception ex) {
            LOG.warn("BatchOtCheckDispatchService.checkBatchApply exception", ex);
            // Unlike checkBatchOtInfo, this tests the caught exception itself for KDBizException,
            // not its cause.
            if (ex instanceof KDBizException) {
                throw new KDBizException(ex.getMessage());
            }
            throw new KDBizException(BatchOtKDString.batchOtCheckException());
        }
        LOG.info("BatchOtCheckDispatchService.checkBatchApply end");
        return billCheckResult;
    }

    public BatchBillCheckResult checkChange(DynamicObject mainBillDy, int changeIndex, String opKey) {
        LOG.info("BatchOtCheckDispatchService.checkChange begin,opKey:{}", opKey);
        this.opKey = opKey;
        checkIndex = changeIndex;
        oriBillDys = BatchOtModelTransferUtil.transferBatchOtEntryToOtApply(mainBillDy, -1, checkIndex);
        BatchBillCheckResult billCheckResult;
        try {
            bizRuleEntityNumber = "wtom_batchotupdate";
            billCheckResult = invokeCheckService(SERVICENAME, "checkChange");
        } catch (Exception ex) {
            LOG.warn("BatchOtCheckDispatchService.checkChange exception", ex);
            if (ex instanceof KDBizException) {
                throw new KDBizException(ex.getMessage());
            }
            // Change checks fall back to the change-specific generic message rather than the batch
            // check one.
            throw new KDBizException(BatchOtKDString.batchOtChangeCheckException());
        }
        LOG.info("BatchOtCheckDispatchService.checkChange end");
        return billCheckResult;
    }

    /**
     * Builds the value object for one list of bills. Everything except the bills comes from fields
     * set by the public check methods, so calling this before them would send stale or unset
     * values.
     */
    protected BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys) {
        BatchOtCheckVo otCheckVo = new BatchOtCheckVo();
        otCheckVo.setCheckBillDys(checkChunkDys);
        otCheckVo.setForRepeatBillDys(repeatBillDys);
        otCheckVo.setOpKey(opKey);
        otCheckVo.setAppId(appId);
        otCheckVo.setAuthEntityId(authEntityId);
        otCheckVo.setOrgId(orgId);
        otCheckVo.setAdminOrgIdSet(adminOrgSet);
        otCheckVo.setBatchBillParentId(batchBillParentId);
        otCheckVo.setCheckIndex(checkIndex);
        otCheckVo.setTraceId(traceId);
        otCheckVo.setBizRuleEntityNumber(bizRuleEntityNumber);
        return otCheckVo;
    }

    @Override
    protected int getChunkSize() {
        WTCParam wtcParamWithProjectCompat = WTCAppContextHelper.getWTCParamWithProjectCompat();
        Integer size = wtcParamWithProjectCompat.getInteger("kd.wtc.wtom.batchot.CheckThresholdChunk");
        // A missing or non-positive parameter falls back to the base chunk size. For example, a
        // configured 0 uses super.getChunkSize(), while 200 is used as is.
        if (size == null || size <= 0) {
            size = super.getChunkSize();
        }
        return size;
    }
}
