// Stand-in for the base services' UnifyARCBaseSetService: the version of the base set named by the rule calculation row, in force on each duty date of a bill row.
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * The one kind of bill these stand-ins serve is OT: its calculation row names its base set in
 * "otbaseset", whose history versions are rows of "wtp_otbaseset".
 */
public class UnifyARCBaseSetService extends AbstractUnifyARCService<Map<Date, DynamicObject>> {

    public UnifyARCBaseSetService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchBaseSetInfo;
    }

    @Override
    protected void matchProcess() {
        matchSetVersions(getBillInfoContext().getBillResult(), "otbaseset", "wtp_otbaseset",
                UnifyBillDutyInfoResult::setMatchBaseSet);
    }

    /**
     * Gives each duty date the version, in force on it, of the setting its calculation row names
     * in the field (null when the row names none or no version is in force). The versions of all
     * the settings are read in one go.
     */
    static void matchSetVersions(List<UnifyBillResult> billResults, String field, String entityName,
                                 BiConsumer<UnifyBillDutyInfoResult, DynamicObject> setter) {
        Date min = null;
        Date max = null;
        Set<Long> boIds = new HashSet<>(16);
        List<UnifyBillDutyInfoResult> dutyInfos = new ArrayList<>(16);
        for (UnifyBillResult billResult : billResults) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfos.add(dutyInfo);
                    long boId = setIdOf(dutyInfo, field);
                    if (boId != 0L) {
                        boIds.add(boId);
                        Date dutyDate = dutyInfo.getDutyDate();
                        min = min == null || dutyDate.before(min) ? dutyDate : min;
                        max = max == null || dutyDate.after(max) ? dutyDate : max;
                    }
                }
            }
        }
        List<DynamicObject> versions = Arrays.asList(UnifyBillCommonHelper.getAllSeqHisDys(entityName, min, max, boIds));
        for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
            long boId = setIdOf(dutyInfo, field);
            setter.accept(dutyInfo, boId == 0L ? null
                    : UnifyBillCommonHelper.getSeqHisDyByDate(boId, dutyInfo.getDutyDate(), versions));
        }
    }

    private static long setIdOf(UnifyBillDutyInfoResult dutyInfo, String field) {
        DynamicObject calRow = dutyInfo.getMatchRuleCal();
        return calRow == null ? 0L : calRow.getLong(field + ".id");
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime,
                                                 Long needMatchTypeId) {
        return mapByDutyDate(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, needMatchTypeId),
                UnifyBillDutyInfoResult::getMatchBaseSet);
    }

    @Override
    protected Map<Date, DynamicObject> getResult(long billId, int entryIndex) {
        return mapByDutyDate(getDutyInfos(billId, entryIndex), UnifyBillDutyInfoResult::getMatchBaseSet);
    }
}
