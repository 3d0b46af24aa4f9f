/*
 * Time units a minimum overtime duration can be given in. The code is the unit string that the
 * minimum-OT-time match returns, so a caller compares that string with getCode.
 */
package kd.wtc.wtom.common.constants;

/**
 * 时间单位
 */
public enum TimeUnitEnum {

    /**
     * 分钟
     */
    MINUTE("minute"),

    /**
     * 小时
     */
    HOUR("hour");

    private final String code;

    TimeUnitEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
