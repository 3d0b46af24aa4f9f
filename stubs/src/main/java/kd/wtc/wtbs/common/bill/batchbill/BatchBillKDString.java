// Stand-in for the base services' BatchBillKDString: shared user-facing texts of batch bills.
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public class BatchBillKDString {

    /**
     * A MessageFormat pattern: {0} the attendance file number, {1} the person's name.
     */
    public static String errorPrefix() {
        return ResManager.loadKDString("{0}（{1}）：", "BatchBillKDString_0", "wtc-wtbs-common");
    }

    public static String mustInput(String fieldName) {
        return ResManager.loadKDString("请填写“%s”。", "BatchBillKDString_1", "wtc-wtbs-common", fieldName);
    }
}
