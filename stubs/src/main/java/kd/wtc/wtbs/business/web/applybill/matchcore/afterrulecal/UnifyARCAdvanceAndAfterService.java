// Stand-in for the base services' UnifyARCAdvanceAndAfterService: the advance and after-the-fact check of each duty date of a bill row against its base set.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyAdvanceAndAfterDetail;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillAdvanceAfterInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Each duty date gets an info carrying the employee of the file. A date from today on is checked
 * against the base set's advance limit when "isadvancecrl" is on: the bill must be made at least
 * "advancenum" units of "advanceunit" before it. An earlier date is checked against the
 * after-the-fact limit when "isaftercrl" is on: the bill must be made within "afternum" units of
 * "afterunit" after it. A check not made (control off, no base set, or a period unit, which the
 * period check covers) stays unset, which a caller treats as passed.
 */
public class UnifyARCAdvanceAndAfterService extends AbstractUnifyARCService<Map<Date, UnifyBillAdvanceAfterInfo>> {

    public UnifyARCAdvanceAndAfterService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchAdvanceAndAfter;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            Long employeeBoId = getOperator().getEmployeeIdByAttFileBoId(billResult.getAttFileBoId());
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setAdvanceAfterInfo(check(dutyInfo, employeeBoId));
                }
            }
        }
    }

    private static UnifyBillAdvanceAfterInfo check(UnifyBillDutyInfoResult dutyInfo, Long employeeBoId) {
        UnifyBillAdvanceAfterInfo info = new UnifyBillAdvanceAfterInfo(employeeBoId);
        DynamicObject baseSet = dutyInfo.getMatchBaseSet();
        if (baseSet == null) {
            return info;
        }
        LocalDate today = LocalDate.now();
        LocalDate day = WTCDateUtils.toLocalDate(dutyInfo.getDutyDate());
        if (!day.isBefore(today) && baseSet.getBoolean("isadvancecrl")) {
            String unit = baseSet.getString("advanceunit");
            int num = baseSet.getInt("advancenum");
            LocalDate earliestDay = AdvanceAfterValidateUtil.addUnits(today, unit, num);
            if (earliestDay != null) {
                info.setPassAdvance(!day.isBefore(earliestDay));
                info.setAdvanceInfo(new UnifyAdvanceAndAfterDetail(unit, num));
            }
        }
        if (day.isBefore(today) && baseSet.getBoolean("isaftercrl")) {
            String unit = baseSet.getString("afterunit");
            int num = baseSet.getInt("afternum");
            LocalDate lastDay = AdvanceAfterValidateUtil.addUnits(day, unit, num);
            if (lastDay != null) {
                info.setPassAfter(!today.isAfter(lastDay));
                info.setAfterInfo(new UnifyAdvanceAndAfterDetail(unit, num));
            }
        }
        return info;
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                             Date dutyDateQueryEndTime, Long needMatchTypeId) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId),
                UnifyBillDutyInfoResult::getAdvanceAfterInfo);
    }

    @Override
    protected Map<Date, UnifyBillAdvanceAfterInfo> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getAdvanceAfterInfo);
    }
}
