/*
 * Records, for every duty day of every overtime bill entry, whether the entry passes the
 * flexible-overtime check, and later serves those flags back to callers. matchProcess visits each
 * entry result in the bill context and stores one Boolean per duty day in that day's OT expand
 * info. Both getResult overloads find duty infos, either by attendance file and query window or by
 * bill id and entry index, and map each duty date to its stored flag. The flags they return are
 * the ones matchProcess wrote into the shared bill context.
 */
package kd.wtc.wtom.business.unifybill.matchcore.entry;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.entry.AbstractUnifyEntryService;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResultDutyInfo;

/**
 * 弹性时长匹配核心扩展实现类
 **/
public class UnifyEntryFlxOtService extends AbstractUnifyEntryService<Map<Date, Boolean>> {

    public UnifyEntryFlxOtService(OTApplyBillOperator operator) {
        super(operator);
    }

    @Override
    public OTApplyBillOperator getOperator() {
        // The constructor only takes an OTApplyBillOperator, and this narrowing cast relies on
        // that.
        return (OTApplyBillOperator) super.getOperator();
    }

    @Override
    protected void matchProcess() {
        // 将弹性时长校验结果写到各排班日的OTBillServiceResultDutyInfo中
        for (UnifyBillResult serviceResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult billServiceEntryResult : serviceResult.getEntryResultList()) {
                setFlxOtTOEntryInfo(billServiceEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFlxOtResult;
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected Map<Date, Boolean> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime) {
        // 各排班日是否符合弹性时长
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null, getBillInfoContext().getBillResult());
        // The map is keyed by duty date, so if two matched duty infos share a date, the one
        // visited later overwrites the earlier flag.
        Map<Date, Boolean> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for (UnifyBillDutyInfoResult dutyInfo : matchResult) {
            // The cast expects every matched duty info to carry an OTBillServiceResultDutyInfo as
            // its expand info.
            result.put(dutyInfo.getDutyDate(), ((OTBillServiceResultDutyInfo) dutyInfo.getExpandInfo()).getCheckFlxOtResult());
        }
        return result;
    }

    @Override
    protected Map<Date, Boolean> getResult(long billId, int entryIndex) {
        // This finds duty infos by the entry's position in a given bill instead of by employee and
        // time window; the flags are mapped the same way.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex, getBillInfoContext().getBillResult());
        Map<Date, Boolean> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for (UnifyBillDutyInfoResult dutyInfo : matchResult) {
            result.put(dutyInfo.getDutyDate(), ((OTBillServiceResultDutyInfo) dutyInfo.getExpandInfo()).getCheckFlxOtResult());
        }
        return result;
    }

    private void setFlxOtTOEntryInfo(UnifyBillEntryResult billServiceEntryResult) {

        // Every duty day of the entry is checked against this one whole-entry query window, not
        // against a per-day window.
        Date startTime = billServiceEntryResult.getDutyDateQueryStartTime();
        Date endTime = billServiceEntryResult.getDutyDateQueryEndTime();

        for (UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()) {
            OTBillServiceResultDutyInfo otBillServiceResultDutyInfo = OtUnifyBillCommonHelper.getOTDutyDateCheckInfo(dutyInfo);
            // 初始化结构
            otBillServiceResultDutyInfo.setCheckFlxOtResult(Boolean.TRUE);
            // checkFlx combines the matched base setting, the duty shift and the shift of the day
            // to decide whether the window fits the flexible rule.
            DynamicObject baseSetDy = dutyInfo.getMatchBaseSet();
            DutyShift dutyShift = dutyInfo.getDutyShift();
            Shift shift = dutyInfo.getShift();

            // 回写结果
            otBillServiceResultDutyInfo.setCheckFlxOtResult(OtUnifyBillCommonHelper.checkFlx(startTime, endTime,
                    baseSetDy, dutyShift, shift));
        }
    }
}
