// Stand-in for the platform's date attribute of a roster day: work day, off day or holiday, each with its code.
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    WORKDAY("1"),
    OFFDAY("2"),
    HOLIDAY("3");

    private final String code;

    DateAttribute(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
