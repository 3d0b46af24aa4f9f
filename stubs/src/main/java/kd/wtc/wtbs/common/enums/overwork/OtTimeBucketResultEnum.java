// Stand-in for the base services' OtTimeBucketResultEnum: result codes of the overtime time-bucket placement.
package kd.wtc.wtbs.common.enums.overwork;

import kd.bos.dataentity.resource.ResManager;

public enum OtTimeBucketResultEnum {
    SUCCESS_CODE("0", "成功。", "OtTimeBucketResultEnum_0"),
    NOT_ENOUGH_PARAM("1", "参数不完整。", "OtTimeBucketResultEnum_1"),
    FAIL_NOT_SHIFT("2", "没有排班。", "OtTimeBucketResultEnum_2"),
    FAIL_NOT_PLAN_TIMEBUCKET("3", "没有可安排的加班时段。", "OtTimeBucketResultEnum_3"),
    FAIL_NOT_ENOUGH_ENABLE_TIMEBUCKET("4", "可用的加班时段不足。", "OtTimeBucketResultEnum_4");

    private final String number;
    private final String desc;
    private final String resKey;

    OtTimeBucketResultEnum(String number, String desc, String resKey) {
        this.number = number;
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getNumber() {
        return number;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "wtc-wtbs-common");
    }
}
