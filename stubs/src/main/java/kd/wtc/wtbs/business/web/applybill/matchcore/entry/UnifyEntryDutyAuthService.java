// Stand-in for the base services' UnifyEntryDutyAuthService: whether the current user may act on the attendance file on each duty date of a bill row.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The permission on a date is the operator's permission on the file.
 */
public class UnifyEntryDutyAuthService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    public UnifyEntryDutyAuthService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyAuth;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            Boolean auth = getOperator().haveAttFileAuth(billResult.getAttFileBoId());
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setDutyAuth(auth);
                }
            }
        }
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getDutyAuth);
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getDutyAuth);
    }
}
