/*
 * The two shapes of an overtime bill. The number is the value of the bill header field
 * otapplytype, and the code is the key of the entry collection that holds the bill's rows.
 */
package kd.wtc.wtom.common.constants;

/**
 * 加班申请方式
 */
public enum OtApplyTypeEnum {

    /**
     * 按时段申请：明细在 sdentry（otstartdate、otenddate、sdottype、otdutydate、intottime）
     */
    OT_SD("1", "sdentry"),

    /**
     * 按时长申请：明细在 scentry（otdate、otdtime、scottype、dutydate、otdstarttime/otdendtime）
     */
    OT_SC("2", "scentry");

    /**
     * The stored value of otapplytype.
     */
    private final String num;

    /**
     * The entry collection key of this apply type.
     */
    private final String code;

    OtApplyTypeEnum(String num, String code) {
        this.num = num;
        this.code = code;
    }

    public String getNum() {
        return num;
    }

    public String getCode() {
        return code;
    }
}
