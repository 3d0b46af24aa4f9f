// Stand-in for the base services' BillQueryParam: what a unify bill query loads (fields, bill statuses, per-file date ranges).
package kd.wtc.wtbs.common.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BillQueryParam {

    private final Set<String> queryProps = new LinkedHashSet<>();
    private List<String> billStatusList = new ArrayList<>();
    private List<BillQueryDateRangeParam> billQueryDateRangeParamList = new ArrayList<>();

    public void appendQueryProp(String[] props) {
        queryProps.addAll(Arrays.asList(props));
    }

    public Set<String> getQueryProps() {
        return queryProps;
    }

    public List<String> getBillStatusList() {
        return billStatusList;
    }

    public void setBillStatusList(List<String> billStatusList) {
        this.billStatusList = billStatusList;
    }

    public List<BillQueryDateRangeParam> getBillQueryDateRangeParamList() {
        return billQueryDateRangeParamList;
    }

    public void setBillQueryDateRangeParamList(List<BillQueryDateRangeParam> billQueryDateRangeParamList) {
        this.billQueryDateRangeParamList = billQueryDateRangeParamList;
    }

    /**
     * A date range asked for one attendance file.
     */
    public static class BillQueryDateRangeParam {

        private final Long attFileBoId;
        private final Date startDate;
        private final Date endDate;

        public BillQueryDateRangeParam(Long attFileBoId, Date startDate, Date endDate) {
            this.attFileBoId = attFileBoId;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public Long getAttFileBoId() {
            return attFileBoId;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getEndDate() {
            return endDate;
        }
    }
}
