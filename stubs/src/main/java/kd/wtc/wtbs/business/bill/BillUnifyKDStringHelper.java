// Stand-in for the base services' BillUnifyKDStringHelper: user-facing texts shared by the bills.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {

    /** The bill cannot go on because its attendance file (by number) is no longer in effect. */
    public static String notEffAttFile(String billName, String attFileNumber) {
        return ResManager.loadKDString("考勤档案“{1}”已失效，不能提交{0}。", "BillUnifyKDStringHelper_0",
                "wtc-wtbs-business", billName, attFileNumber);
    }
}
