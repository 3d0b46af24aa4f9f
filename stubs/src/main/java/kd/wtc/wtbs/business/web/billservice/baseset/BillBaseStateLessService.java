// Stand-in for the base services' BillBaseStateLessService: checks duty dates against a base set's maximum-advance limit.
package kd.wtc.wtbs.business.web.billservice.baseset;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.service.AdvanceAfterValidateUtil;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;

/**
 * For each kind asked, the fields map names the base-set fields holding the limit's unit, number
 * and control flag. The maximum advance (the one kind) lets a date lie at most that many units
 * after today. A limit counted in attendance periods needs the host's periods, which are not known
 * here, so it passes.
 */
public class BillBaseStateLessService {

    /**
     * One answer per base-set info for every kind asked, in the infos' order.
     */
    public Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> checkAdvanceAfter(
            List<BillServiceBaseNewSetInfo> baseSetInfos,
            Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAfterFields) {
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> result = new EnumMap<>(BillAdvanceAfterEnum.class);
        for (Map.Entry<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> kind : advanceAfterFields.entrySet()) {
            List<BillServiceAdvAfterResp> resps = new ArrayList<>(baseSetInfos.size());
            for (BillServiceBaseNewSetInfo baseSetInfo : baseSetInfos) {
                resps.add(checkMaxAdvance(baseSetInfo, kind.getValue()));
            }
            result.put(kind.getKey(), resps);
        }
        return result;
    }

    private static BillServiceAdvAfterResp checkMaxAdvance(BillServiceBaseNewSetInfo baseSetInfo,
                                                           Map<BillAdvanceAfterFieldEnum, String> fields) {
        BillServiceAdvAfterResp resp = new BillServiceAdvAfterResp();
        resp.setBaseSetInfo(baseSetInfo);
        resp.setPassCheck(true);
        DynamicObject baseSet = baseSetInfo.getBaseSetDy();
        if (baseSet == null || !baseSet.getBoolean(fields.get(BillAdvanceAfterFieldEnum.CTRL))) {
            return resp;
        }
        String unit = baseSet.getString(fields.get(BillAdvanceAfterFieldEnum.UNIT));
        int num = baseSet.getInt(fields.get(BillAdvanceAfterFieldEnum.OFFSET));
        resp.setLimitUnit(unit);
        resp.setLimitNum(num);
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(unit)) {
            BillPeriodInfoResp periodInfoResp = new BillPeriodInfoResp();
            periodInfoResp.setMaxAdvancePeriodCheck(true);
            periodInfoResp.setTipInfo("");
            resp.setBillPeriodInfoResp(periodInfoResp);
            return resp;
        }
        LocalDate latestDay = AdvanceAfterValidateUtil.addUnits(LocalDate.now(), unit, num);
        if (latestDay != null && baseSetInfo.getCheckDates() != null) {
            for (LocalDate checkDate : baseSetInfo.getCheckDates()) {
                if (checkDate.isAfter(latestDay)) {
                    resp.setPassCheck(false);
                }
            }
        }
        return resp;
    }
}
