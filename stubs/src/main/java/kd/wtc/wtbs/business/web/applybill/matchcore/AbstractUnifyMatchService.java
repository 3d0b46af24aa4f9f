// Stand-in for the base services' common life cycle of the unify-bill match services: run a step once, after its prerequisites, then answer from the shared results.
package kd.wtc.wtbs.business.web.applybill.matchcore;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;

/**
 * A service is built fresh for each lookup; what it matches is written into the operator's
 * shared context, and whether its step has run is kept by the operator.
 *
 * @param <T> what the service answers for one bill row
 */
public abstract class AbstractUnifyMatchService<T> {

    private final WtcAbstractUnityBillOperator operator;

    protected AbstractUnifyMatchService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    protected UnifyBillInfoContext getBillInfoContext() {
        return operator.getInfoContext();
    }

    protected abstract void matchProcess();

    protected abstract UnifyCallChainEnum defineUnifyCallChainEnum();

    protected UnifyCallChainService choseCallChainService() {
        return new UnifyCallChainService(getOperator());
    }

    protected void beforeStartMatch() {
    }

    /**
     * The answer for row entryIndex of the bill, from the shared results (empty or null when the
     * row is not there, as for an index of -1).
     */
    protected abstract T getResult(long billId, int entryIndex);

    /**
     * Matches this service's step unless it already ran: first its prerequisites, in order and
     * each once, then beforeStartMatch and matchProcess.
     */
    public void startMatch() {
        UnifyCallChainEnum step = defineUnifyCallChainEnum();
        if (operator.isMatched(step)) {
            return;
        }
        choseCallChainService().runPreCall(step);
        // a prerequisite's own chain may already have run this step
        if (operator.isMatched(step)) {
            return;
        }
        beforeStartMatch();
        matchProcess();
        operator.markMatched(step);
    }

    /**
     * Matches the step if needed, then answers for row entryIndex of the bill. The operator
     * passed in may be null; the service's own operator holds the results either way.
     */
    public T getUnifyResult(long billId, int entryIndex, WtcAbstractUnityBillOperator unityBillOperator) {
        startMatch();
        return getResult(billId, entryIndex);
    }

    /**
     * The duty-date infos of row entryIndex of the bill (empty when the row is not there).
     */
    protected List<UnifyBillDutyInfoResult> getDutyInfos(long billId, int entryIndex) {
        return UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId, entryIndex,
                getBillInfoContext().getBillResult());
    }

    /**
     * The duty-date infos of the run's row of that attendance file, span and type (empty when the
     * run has no such row).
     */
    protected List<UnifyBillDutyInfoResult> getDutyInfos(long attFileBoId, Date start, Date end, Long typeId) {
        return UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId, start, end, typeId,
                getBillInfoContext().getBillResult());
    }

    /**
     * One value per duty date, in duty-date order.
     */
    protected static <V> Map<Date, V> mapByDutyDate(List<UnifyBillDutyInfoResult> dutyInfos,
                                                    Function<UnifyBillDutyInfoResult, V> value) {
        Map<Date, V> result = new LinkedHashMap<>(dutyInfos.size() * 2 + 1);
        for (UnifyBillDutyInfoResult dutyInfo : dutyInfos) {
            result.put(dutyInfo.getDutyDate(), value.apply(dutyInfo));
        }
        return result;
    }
}
