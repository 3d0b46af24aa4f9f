/*
 * Finds the parent bill of an overtime bill that has just been processed. It looks up both the
 * bill and its parent among the bill results held in the shared bill info context, so both must
 * already be there. The service registers itself under the matchParentBill step of the unify call
 * chain. Only the bill-id and entry-index lookup returns a value; the other lookup always returns
 * null.
 */
package kd.wtc.wtom.business.unifybill.matchcore.otrule;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class OtChangeApplyService extends AbstractUnifyARCService<DynamicObject> {

    public OtChangeApplyService(WtcAbstractUnityBillOperator unityBillOperator) {
        super(unityBillOperator);
    }

    protected void matchProcess() {

    }
    @Override
    protected DynamicObject getResult(long attFileBoId, Date dutyDateQueryStartTime,
        Date dutyDateQueryEndTime, Long needMatchTypeId) {
        return null;
    }

    @Override
    protected DynamicObject getResult(long billId, int entryIndex) {
        // Builds an id-to-bill map from every non-null result in the context, so the bill and its
        // parent are both found in one pass. If two results share an id, the later one overwrites
        // the earlier one.
        List<UnifyBillResult> billResult = getBillInfoContext().getBillResult();
        // 拿到所有处理完后的单据信息
        Map<Long, DynamicObject> resultMap = new HashMap<>(billResult.size());
        for (UnifyBillResult result : billResult) {
            if (result == null) {
                continue;
            }
            DynamicObject billDy = result.getBillDy();
            Long resultBillId = billDy.getLong("id");
            resultMap.put(resultBillId, billDy);
        }
        if (resultMap.isEmpty()) {
            return null;
        }
        // The entry index plays no part here: the result is the same for every entry of one bill.
        final DynamicObject billDy = resultMap.get(billId);
        if (billDy == null) {
            return null;
        }
        // Worked example: the results hold bill 10, whose parent field is 5, and bill 5. Then
        // getResult(10, any) returns bill 5. It returns null when bill 10 or bill 5 is absent from
        // the results.
        final Long parentId = billDy.getLong("parent");
        return resultMap.get(parentId);
    }

    /**
     * Ties this service to the matchParentBill key of the call chain, so the operator runs it at
     * that step.
     */
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchParentBill;
    }
}
