// Stand-in for the base services' UnifyEntryAttFileVersionService: the attendance-file version in force on each duty date of a bill row.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

public class UnifyEntryAttFileVersionService extends AbstractUnifyEntryService<Map<Date, DynamicObject>> {

    public UnifyEntryAttFileVersionService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAttFileVersion;
    }

    @Override
    protected void matchProcess() {
        BillAttFileService attFileService = BillAttFileService.getInstance();
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            List<DynamicObject> versions = getOperator().getAttFileAllVersion(billResult.getAttFileBoId());
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setMatchAttFileVersion(attFileService.getAttFileVersionByDate(versions, dutyInfo.getDutyDate()));
                }
            }
        }
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null),
                UnifyBillDutyInfoResult::getMatchAttFileVersion);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchAttFileVersion);
    }
}
