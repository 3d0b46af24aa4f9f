// Stand-in for the base services' BaseSetUnitTypeEnum: unit codes of the base set's advance/after limits.
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {
    DAY("day"),
    WEEKDAY("weekday"),
    MONTH("month"),
    PERIOD("period");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
