// Stand-in for the platform's shift type: a normal shift or a flexible shift, each with the code a Shift carries.
package kd.wtc.wtbs.common.enums;

public enum ShiftType {
    NORMALSHIFT("1"),
    PARFLEXSHIFT("2");

    private final String code;

    ShiftType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
