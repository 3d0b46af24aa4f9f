// Stand-in for the base services' UnifyEntryDutyDateService: the duty date of each bill row, asked of the duty-date service from the row's span and roster range.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.dutyDate.BillOptionalDutyDateService;
import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateReq;
import kd.wtc.wtbs.common.model.billservice.BillOptionDutyDateResp;

/**
 * Answers (the row's duty dates, the reason there are none). A kind of bill may match its own way
 * by overriding matchProcess; the answers read whatever duty-date infos the rows then carry.
 */
public class UnifyEntryDutyDateService extends AbstractUnifyEntryService<Tuple<List<Date>, ApplyBillDutyDateErrorEnum>> {

    public UnifyEntryDutyDateService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchDutyDate;
    }

    @Override
    protected void matchProcess() {
        BillOptionalDutyDateService dutyDateService = new BillOptionalDutyDateService();
        boolean allowCross24Hour = dutyDateService.isAllowCross24Hour(getOperator().getUnifyBillEnum());
        List<BillOptionDutyDateReq> reqs = new ArrayList<>(16);
        List<UnifyBillEntryResult> entryResults = new ArrayList<>(16);
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                BillOptionDutyDateReq req = new BillOptionDutyDateReq();
                req.setBillType(getOperator().getUnifyBillEnum());
                req.setAttFileBoId(billResult.getAttFileBoId());
                req.setShiftInfo(entryResult.getDutyShiftRange());
                req.setStartTime(entryResult.getDutyDateQueryStartTime());
                req.setEndTime(entryResult.getDutyDateQueryEndTime());
                req.setAllowCross24Hour(allowCross24Hour);
                reqs.add(req);
                entryResults.add(entryResult);
            }
        }
        List<BillOptionDutyDateResp> resps = dutyDateService.getDutyDate(reqs);
        for (int index = 0; index < entryResults.size(); index++) {
            UnifyBillEntryResult entryResult = entryResults.get(index);
            BillOptionDutyDateResp resp = resps.get(index);
            if (resp.isCorrectMatch()) {
                entryResult.setHaveCorrectDuty(Boolean.TRUE);
                UnifyBillDutyInfoResult dutyInfo = new UnifyBillDutyInfoResult(resp.getDutyDate());
                dutyInfo.setEntryMainDutyDate(resp.getDutyDate());
                List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>(1);
                dutyInfos.add(dutyInfo);
                entryResult.setDutyInfos(dutyInfos);
            } else {
                entryResult.setHaveCorrectDuty(Boolean.FALSE);
                entryResult.setBillDutyDateErrorEnum(resp.getErrorEnum());
            }
        }
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                                     Date dutyDateQueryEndTime) {
        return dutyDatesOf(UnifyBillCommonHelper.matchEntryInfo(attFileBoId, dutyDateQueryStartTime,
                dutyDateQueryEndTime, getBillInfoContext().getBillResult()));
    }

    @Override
    protected Tuple<List<Date>, ApplyBillDutyDateErrorEnum> getResult(long billId, int entryIndex) {
        return dutyDatesOf(UnifyBillCommonHelper.matchEntryInfo(billId, entryIndex,
                getBillInfoContext().getBillResult()));
    }

    private static Tuple<List<Date>, ApplyBillDutyDateErrorEnum> dutyDatesOf(UnifyBillEntryResult entryResult) {
        List<Date> dutyDates = new ArrayList<>(2);
        if (entryResult == null) {
            return new Tuple<>(dutyDates, null);
        }
        for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
            dutyDates.add(dutyInfo.getDutyDate());
        }
        return new Tuple<>(dutyDates, entryResult.getBillDutyDateErrorEnum());
    }
}
