// Stand-in for the platform's bill constants: the bill statuses that count as in audit or audited.
package kd.wtc.wtbs.common.constants;

public class WTCBillConstans {

    /** B = submitted, in audit; C = audited. */
    public static final String[] AUDIT_IN_WAY_STATUS = {"B", "C"};

    private WTCBillConstans() {
    }
}
