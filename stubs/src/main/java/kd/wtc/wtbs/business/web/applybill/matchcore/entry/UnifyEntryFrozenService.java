// Stand-in for the base services' UnifyEntryFrozenService: the frozen attendance period (start, end) of the file covering each duty date of a bill row, read from the frozen-period rows ("wtp_frozenperiod") in the in-memory store.
package kd.wtc.wtbs.business.web.applybill.matchcore.entry;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;

/**
 * Answers only the duty dates that fall in a frozen period.
 */
public class UnifyEntryFrozenService extends AbstractUnifyEntryService<Map<Date, Tuple<Date, Date>>> {

    public static final String FROZEN_ENTITY = "wtp_frozenperiod";

    public UnifyEntryFrozenService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        return UnifyCallChainEnum.matchFrozenInfo;
    }

    @Override
    protected void matchProcess() {
        for (UnifyBillResult billResult : getBillInfoContext().getBillResult()) {
            for (UnifyBillEntryResult entryResult : billResult.getEntryResultList()) {
                for (UnifyBillDutyInfoResult dutyInfo : entryResult.getDutyInfos()) {
                    dutyInfo.setFrozenInfo(frozenPeriod(billResult.getAttFileBoId(), dutyInfo.getDutyDate()));
                }
            }
        }
    }

    /**
     * The frozen period of the file covering the date ("startdate".."enddate", inclusive), or null.
     */
    private static Tuple<Date, Date> frozenPeriod(long attFileBoId, Date dutyDate) {
        DynamicObject period = periodCovering(FROZEN_ENTITY, attFileBoId, dutyDate);
        return period == null ? null : new Tuple<>(period.getDate("startdate"), period.getDate("enddate"));
    }

    /**
     * The first period row of the entity for the file ("attfile") whose "startdate".."enddate"
     * covers the date, or null.
     */
    static DynamicObject periodCovering(String entityName, long attFileBoId, Date date) {
        if (date == null) {
            return null;
        }
        DynamicObject[] periods = new HRBaseServiceHelper(entityName).query("", new QFilter[]{
                new QFilter("attfile", "=", attFileBoId), new QFilter("startdate", "<=", date),
                new QFilter("enddate", ">=", date)});
        return periods.length == 0 ? null : periods[0];
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long attFileBoId, Date dutyDateQueryStartTime,
                                                      Date dutyDateQueryEndTime) {
        return frozenDates(getDutyInfos(attFileBoId, dutyDateQueryStartTime, dutyDateQueryEndTime, null));
    }

    @Override
    protected Map<Date, Tuple<Date, Date>> getResult(long billId, int entryIndex) {
        return frozenDates(getDutyInfos(billId, entryIndex));
    }

    private static Map<Date, Tuple<Date, Date>> frozenDates(List<UnifyBillDutyInfoResult> dutyInfos) {
        Map<Date, Tuple<Date, Date>> result = new LinkedHashMap<>(4);
        for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
            if (dutyInfo.getFrozenInfo() != null) {
                result.put(dutyInfo.getDutyDate(), dutyInfo.getFrozenInfo());
            }
        }
        return result;
    }
}
