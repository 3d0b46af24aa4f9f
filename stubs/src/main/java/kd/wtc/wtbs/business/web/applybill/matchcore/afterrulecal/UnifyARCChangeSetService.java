// Stand-in for the base services' UnifyARCChangeSetService: the version of the change setting named by the rule calculation row, in force on each duty date of a bill row.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;

/**
 * The one kind of bill these stand-ins serve is OT: its calculation row names its change setting
 * in "otchangeset", whose history versions are rows of "wtp_otchangeset".
 */
public class UnifyARCChangeSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    public UnifyARCChangeSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchChangeSetInfo;
    }

    @Override
    protected void matchProcess() {
        UnifyARCBaseSetService.matchSetVersions(getBillInfoContext().getBillResult(), "otchangeset", "wtp_otchangeset",
                UnifyBillDutyInfoResult::setMatchChangeSet);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                                 Long needMatchTypeId) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId),
                UnifyBillDutyInfoResult::getMatchChangeSet);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchChangeSet);
    }
}
