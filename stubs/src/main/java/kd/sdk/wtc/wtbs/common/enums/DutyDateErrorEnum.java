// Stand-in for the platform SDK's DutyDateErrorEnum: why no duty date was found, keyed like the base services' duty-date errors.
package kd.sdk.wtc.wtbs.common.enums;

public enum DutyDateErrorEnum {

    /** No shift is rostered around the overtime span. */
    NOSHIFT,

    /** The overtime span crosses shifts, so no single duty date fits. */
    CROSSSHIFT;

    /**
     * The constant for a key of the base services' duty-date error enum, whose keys are its
     * constant names; null for a key with no SDK counterpart.
     */
    public static DutyDateErrorEnum getEnumByKey(String key) {
        for (DutyDateErrorEnum value : values()) {
            if (value.name().equals(key)) {
                return value;
            }
        }
        return null;
    }
}
