// Stand-in for the base services' BillApplyTypeEnum: who applies (the bill's applytyperadio value).
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("0"),
    OTHER("1"),
    BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
