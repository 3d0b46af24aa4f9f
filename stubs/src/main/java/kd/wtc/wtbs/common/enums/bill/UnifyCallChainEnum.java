// Stand-in for the base services' UnifyCallChainEnum: the steps of the unify-bill matching chain.
package kd.wtc.wtbs.common.enums.bill;

/**
 * One constant per matching step. The operator maps each step to the runnable that matches it,
 * and the call-chain service lists, per step, the steps that must have run before it.
 */
public enum UnifyCallChainEnum {
    init,
    matchAttFileAllVersion,
    matchDutyShiftsRange,
    matchDutyDate,
    matchShift,
    matchEachDateShift,
    matchAttFileVersion,
    matchRuleInfo,
    matchRuleCalInfo,
    matchBaseSetInfo,
    matchChangeSetInfo,
    matchFrozenInfo,
    matchSuspendInfo,
    matchDutyAuth,
    matchAdvanceAndAfter,
    archiveControlData,
    matchParentBill,
    matchInShiftOt,
    matchFlxOtResult,
    matchMinOTTime,
    matchNeedReason
}
