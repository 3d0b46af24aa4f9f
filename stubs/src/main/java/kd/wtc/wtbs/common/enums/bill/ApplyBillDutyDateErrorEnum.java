// Stand-in for the base services' ApplyBillDutyDateErrorEnum: why no duty date could be found for a bill row.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum ApplyBillDutyDateErrorEnum {
    NOSHIFT("没有排班。", "ApplyBillDutyDateErrorEnum_0"),
    CROSSSHIFT("时段跨越了多个班次。", "ApplyBillDutyDateErrorEnum_1"),
    INSHIFTOT("时段与班次工作时段重叠。", "ApplyBillDutyDateErrorEnum_2");

    private final String description;
    private final String resKey;

    ApplyBillDutyDateErrorEnum(String description, String resKey) {
        this.description = description;
        this.resKey = resKey;
    }

    public String getKey() {
        return name();
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resKey, "wtc-wtbs-common");
    }
}
