// Stand-in for the base services' BatchBillCheckResult: the outcome of a batch bill check (one response per bill, the ids of the failed bills).
package kd.wtc.wtbs.common.bill.batchbill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.model.BillResponse;

public class BatchBillCheckResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<BillResponse> billResponses = new ArrayList<>();
    private List<Long> failBillIds = new ArrayList<>();

    public List<BillResponse> getBillResponses() {
        return billResponses;
    }

    public void setBillResponses(List<BillResponse> billResponses) {
        this.billResponses = billResponses;
    }

    public List<Long> getFailBillIds() {
        return failBillIds;
    }

    public void setFailBillIds(List<Long> failBillIds) {
        this.failBillIds = failBillIds;
    }
}
