// Stand-in for the base services' BillOpenStyleEnum: the bill's billstyle value for the single-row style.
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
