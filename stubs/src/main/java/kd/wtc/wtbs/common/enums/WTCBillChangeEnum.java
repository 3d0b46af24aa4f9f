// Stand-in for the platform's change-bill field names per bill kind: the parent bill field and the cancel flag field.
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {
    OTAPPLY("parent", "iscancel");

    private final String parent;

    private final String cancelKey;

    WTCBillChangeEnum(String parent, String cancelKey) {
        this.parent = parent;
        this.cancelKey = cancelKey;
    }

    public String getPARENT() {
        return parent;
    }

    public String getCancelKey() {
        return cancelKey;
    }
}
