// Stand-in for the base services' RuleConditionCommonService: the key of a bill row (bill id, entry, row index) and the grouping of condition answers by that key.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;

public class RuleConditionCommonService {

    /** "billId#entryKey#index"; a null index counts as -1 (the whole bill). */
    public static String getBillEntrySeqKey(DynamicObject billDy, String entryKey, Integer index) {
        long billId = billDy == null ? 0L : billDy.getLong("id");
        return billId + "#" + entryKey + "#" + (index == null ? -1 : index);
    }

    /** The answers grouped by the key of the bill row they were asked for, in the order given. */
    public static Map<String, List<RuleConditionRetrieval>> groupByRetrievalResult(List<RuleConditionRetrieval> retrievals) {
        Map<String, List<RuleConditionRetrieval>> result = new LinkedHashMap<>();
        if (retrievals == null) {
            return result;
        }
        for (RuleConditionRetrieval retrieval : retrievals) {
            if (retrieval != null) {
                result.computeIfAbsent(retrieval.getBillEntrySeqKey(), key -> new ArrayList<>()).add(retrieval);
            }
        }
        return result;
    }
}
