// Stand-in for the base services' BillCommonKDString: shared user-facing texts of bills.
package kd.wtc.wtbs.common.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillCommonKDString {

    public static String cancelAttFileBoIdNotMatch() {
        return ResManager.loadKDString("单据的考勤档案与原单的考勤档案不一致。", "BillCommonKDString_0", "wtc-wtbs-common");
    }
}
