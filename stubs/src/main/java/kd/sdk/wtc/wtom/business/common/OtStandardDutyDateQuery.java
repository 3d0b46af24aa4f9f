// Stand-in for the platform SDK's OtStandardDutyDateQuery: an attendance file and an OT span to find the standard duty date for.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

public class OtStandardDutyDateQuery {

    private final long attFileBoId;

    private final Date otStartTime;

    private final Date otEndTime;

    public OtStandardDutyDateQuery(long attFileBoId, Date otStartTime, Date otEndTime) {
        this.attFileBoId = attFileBoId;
        this.otStartTime = otStartTime;
        this.otEndTime = otEndTime;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getOtStartTime() {
        return otStartTime;
    }

    public Date getOtEndTime() {
        return otEndTime;
    }
}
