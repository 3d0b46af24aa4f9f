// Stand-in for the base services' RuleConditionRetrieval: the answer to one date-range condition request (its dimension key, the bill row it belongs to, matched or not).
package kd.wtc.wtbs.business.rulecondition;

public class RuleConditionRetrieval {

    private final String dimensionKey;

    private final String billEntrySeqKey;

    private final boolean matchResult;

    public RuleConditionRetrieval(String dimensionKey, String billEntrySeqKey, boolean matchResult) {
        this.dimensionKey = dimensionKey;
        this.billEntrySeqKey = billEntrySeqKey;
        this.matchResult = matchResult;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    /** The key of the bill row the request was made for, as RuleConditionCommonService.getBillEntrySeqKey builds it. */
    public String getBillEntrySeqKey() {
        return billEntrySeqKey;
    }

    public boolean isMatchResult() {
        return matchResult;
    }
}
