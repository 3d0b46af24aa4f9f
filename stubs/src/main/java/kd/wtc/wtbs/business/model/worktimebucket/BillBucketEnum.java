// Stand-in for the base services' BillBucketEnum: the kind of bill a time bucket comes from (overtime or leave).
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.bos.dataentity.resource.ResManager;

public enum BillBucketEnum {

    OT("加班", "BillBucketEnum_0"),
    VA("休假", "BillBucketEnum_1");

    private final String description;

    private final String resKey;

    BillBucketEnum(String description, String resKey) {
        this.description = description;
        this.resKey = resKey;
    }

    public String getDescription() {
        return ResManager.loadKDString(description, resKey, "wtc-wtbs-business");
    }
}
