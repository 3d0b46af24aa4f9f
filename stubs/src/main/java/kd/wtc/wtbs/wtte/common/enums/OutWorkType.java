// Stand-in for the platform's shift segment type: working, break or overtime segment, each with its code.
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {
    WORK("1"),
    BREAK("2"),
    OT("3");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
