// Stand-in for the base services' UnifyCallChainService: lists, per matching step, the steps that must have run before it, and runs them.
package kd.wtc.wtbs.business.web.applybill.callchain;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;

/**
 * A kind of bill extends this class, overrides initCallMap and changes the lists there; the
 * constructor calls initCallMap itself. A step not in the map has no prerequisites.
 */
public class UnifyCallChainService {

    private final WtcAbstractUnityBillOperator operator;

    private final LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> initCallMap = new LinkedHashMap<>(32);

    public UnifyCallChainService(WtcAbstractUnityBillOperator operator) {
        this.operator = operator;
        initCallMap();
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    protected void initCallMap() {
        initRunnable();
    }

    /**
     * The prerequisites of the base steps, each list in run order.
     */
    protected void initRunnable() {
        initCallMap.put(UnifyCallChainEnum.matchAttFileAllVersion, Arrays.asList(UnifyCallChainEnum.init));
        initCallMap.put(UnifyCallChainEnum.matchDutyShiftsRange, Arrays.asList(UnifyCallChainEnum.init));
        initCallMap.put(UnifyCallChainEnum.matchDutyDate, Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchDutyShiftsRange));
        initCallMap.put(UnifyCallChainEnum.matchShift, Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate));
        initCallMap.put(UnifyCallChainEnum.matchEachDateShift, Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchDutyShiftsRange));
        List<UnifyCallChainEnum> toAttFileVersion = Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate);
        initCallMap.put(UnifyCallChainEnum.matchAttFileVersion, toAttFileVersion);
        List<UnifyCallChainEnum> withAttFileVersion = Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion);
        initCallMap.put(UnifyCallChainEnum.matchRuleInfo, withAttFileVersion);
        initCallMap.put(UnifyCallChainEnum.matchDutyAuth, withAttFileVersion);
        initCallMap.put(UnifyCallChainEnum.archiveControlData, withAttFileVersion);
        List<UnifyCallChainEnum> withRule = Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleInfo);
        initCallMap.put(UnifyCallChainEnum.matchRuleCalInfo, withRule);
        List<UnifyCallChainEnum> withRuleCal = Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleInfo,
                UnifyCallChainEnum.matchRuleCalInfo);
        initCallMap.put(UnifyCallChainEnum.matchBaseSetInfo, withRuleCal);
        initCallMap.put(UnifyCallChainEnum.matchChangeSetInfo, withRuleCal);
        initCallMap.put(UnifyCallChainEnum.matchAdvanceAndAfter, Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchAttFileVersion, UnifyCallChainEnum.matchRuleInfo,
                UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        List<UnifyCallChainEnum> withDutyDate = Arrays.asList(UnifyCallChainEnum.init,
                UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchDutyDate);
        initCallMap.put(UnifyCallChainEnum.matchFrozenInfo, withDutyDate);
        initCallMap.put(UnifyCallChainEnum.matchSuspendInfo, withDutyDate);
        initCallMap.put(UnifyCallChainEnum.matchParentBill, Arrays.asList(UnifyCallChainEnum.init));
    }

    protected LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> getInitCallMap() {
        return initCallMap;
    }

    /**
     * Runs, in list order, each prerequisite of the step that has not run yet, through the
     * runnable the operator registered for it.
     */
    public void runPreCall(UnifyCallChainEnum step) {
        List<UnifyCallChainEnum> preSteps = initCallMap.get(step);
        if (preSteps == null) {
            return;
        }
        for (UnifyCallChainEnum preStep : preSteps) {
            if (operator.isMatched(preStep)) {
                continue;
            }
            Runnable match = operator.getCallEnumAndMatchMap().get(preStep);
            if (match == null) {
                throw new KDBizException("No match step is registered for " + preStep.name() + ".");
            }
            match.run();
        }
    }
}
