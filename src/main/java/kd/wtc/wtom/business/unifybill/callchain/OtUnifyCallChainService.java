/*
 * Builds the overtime-specific call chain on top of the shared unify call chain. The constructor
 * accepts only an OTApplyBillOperator, so getOperator can cast without checking. initCallMap fills
 * the inherited ordered map, tying each overtime chain step to the list of steps registered with
 * it.
 */
package kd.wtc.wtom.business.unifybill.callchain;

import java.util.LinkedHashMap;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;

public class OtUnifyCallChainService extends UnifyCallChainService {

    public OtUnifyCallChainService(WtcAbstractUnityBillOperator operator) {
        super(operator);
        // The check can only follow super(operator), so the base constructor has already run with
        // the operator before a wrong type is rejected with a KDBizException.
        if (!(operator instanceof OTApplyBillOperator)) throw new KDBizException("OtUnifyCallChainService need used for OTApplyBillOperator");
    }

    @Override
    public OTApplyBillOperator getOperator() {
        // The cast cannot fail for operators the constructor accepted.
        return (OTApplyBillOperator) super.getOperator();
    }

    protected void initCallMap() {
        // The inherited initRunnable runs before any entry is put into the map.
        super.initRunnable();
        // 预设初始化
        LinkedHashMap<UnifyCallChainEnum, List<UnifyCallChainEnum>> initCallMap = getInitCallMap();
        // Each put replaces the list for that key if one exists, and in a LinkedHashMap the key
        // keeps its earlier place in iteration order. matchDutyDate lists matchInShiftOt, whose
        // own list holds only init and matchDutyShiftsRange. So following the lists from
        // matchDutyDate reaches matchInShiftOt, then init and matchDutyShiftsRange.
        initCallMap.put(UnifyCallChainEnum.matchDutyDate, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange, UnifyCallChainEnum.matchInShiftOt));
        initCallMap.put(UnifyCallChainEnum.matchInShiftOt, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchDutyShiftsRange));
        // The four keys from here on carry the same nine-step list. That list itself names
        // matchDutyDate, so each of them also reaches the matchDutyDate and matchInShiftOt entries
        // above.
        initCallMap.put(UnifyCallChainEnum.matchFlxOtResult, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion,
                UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        initCallMap.put(UnifyCallChainEnum.matchMinOTTime, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion,
                UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        initCallMap.put(UnifyCallChainEnum.matchNeedReason, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion,
                UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
        initCallMap.put(UnifyCallChainEnum.archiveControlData, Lists.newArrayList(UnifyCallChainEnum.init, UnifyCallChainEnum.matchAttFileAllVersion, UnifyCallChainEnum.matchDutyShiftsRange,
                UnifyCallChainEnum.matchDutyDate, UnifyCallChainEnum.matchShift, UnifyCallChainEnum.matchRuleInfo, UnifyCallChainEnum.matchAttFileVersion,
                UnifyCallChainEnum.matchRuleCalInfo, UnifyCallChainEnum.matchBaseSetInfo));
    }
}
