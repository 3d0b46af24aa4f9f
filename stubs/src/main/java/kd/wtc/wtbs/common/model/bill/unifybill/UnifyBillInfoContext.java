// Stand-in for the base services' UnifyBillInfoContext: the shared state of one unify-bill matching run (its bills, attributes and the live match results).
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.ArrayList;
import java.util.List;

public class UnifyBillInfoContext {

    private final List<UnifyBillApplyInitInfo> initInfos;
    private final UnifyBillApplyAttr applyAttr;
    /**
     * Filled by the init step; later steps write into its elements, and may rebuild it in place.
     */
    private final List<UnifyBillResult> billResult = new ArrayList<>(16);

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> initInfos, UnifyBillApplyAttr applyAttr) {
        this.initInfos = initInfos;
        this.applyAttr = applyAttr;
    }

    public List<UnifyBillApplyInitInfo> getInitInfos() {
        return initInfos;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }

    public List<UnifyBillResult> getBillResult() {
        return billResult;
    }
}
