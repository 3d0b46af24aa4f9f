// Stand-in for the base services' UnifyEntrySuspendService: whether each duty date of a bill row lies outside the file's suspended periods, read from the suspended-period rows ("wtp_suspendperiod") in the in-memory store.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyEntrySuspendService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    public static final String SUSPEND_ENTITY = "wtp_suspendperiod";

    public UnifyEntrySuspendService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchSuspendInfo;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setNotInSuspend(!inSuspend(billResult.getAttFileBoId(), dutyInfo.getDutyDate()));
                }
            }
        }
    }

    /**
     * Whether a suspended period of the file ("startdate".."enddate", inclusive) covers the date.
     */
    private static boolean inSuspend(long attFileBoId, Date dutyDate) {
        return UnifyEntryFrozenService.periodCovering(SUSPEND_ENTITY, attFileBoId, dutyDate) != null;
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getNotInSuspend);
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getNotInSuspend);
    }
}
