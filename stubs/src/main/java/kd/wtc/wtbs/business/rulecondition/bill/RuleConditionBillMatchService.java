// Stand-in for the base services' RuleConditionBillMatchService: the maker's rule-condition language cannot be known, so a condition without content ("", "{}" or "[]", blanks aside) matches and any other condition cannot be evaluated here and does not match.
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
            String access = dto.getAccessDto() == null ? "" : dto.getAccessDto().replaceAll("\\s", "");
            boolean match = access.isEmpty() || "{}".equals(access) || "[]".equals(access);
            String rowKey = RuleConditionCommonService.getBillEntrySeqKey(dto.getBillDy(), dto.getEntryKey(), dto.getIndex());
            result.add(new RuleConditionRetrieval(dto.getDimensionKey(), rowKey, match));
        }
        return result;
    }
}
