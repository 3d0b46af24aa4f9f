// Stand-in for the base services' RuleConditionBillMatchService: the maker's rule-condition language cannot be known, so only an empty condition matches here; a non-empty one is not evaluated and answers "not matched" (a later task decides non-empty ones).
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;

public class RuleConditionBillMatchService {

    /** One answer per request, in request order, carrying the request's dimension key and bill row key. */
    public static List<RuleConditionRetrieval> billDateRangeMatch(List<RuleConditionBillDateRangeDto> dateRangeDtos) {
        List<RuleConditionRetrieval> result = new ArrayList<>();
        if (dateRangeDtos == null) {
            return result;
        }
        for (RuleConditionBillDateRangeDto dto : dateRangeDtos) {
            String access = dto.getAccessDto();
            boolean match = access == null || access.isEmpty();
            String rowKey = RuleConditionCommonService.getBillEntrySeqKey(dto.getBillDy(), dto.getEntryKey(), dto.getIndex());
            result.add(new RuleConditionRetrieval(dto.getDimensionKey(), rowKey, match));
        }
        return result;
    }
}
