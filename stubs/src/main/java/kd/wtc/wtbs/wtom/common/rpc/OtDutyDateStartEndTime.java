// Stand-in for the platform's RPC answer of one duty day: the earliest OT start and latest OT end.
package kd.wtc.wtbs.wtom.common.rpc;

import java.util.Date;

public class OtDutyDateStartEndTime {

    private Date startTime;

    private Date endTime;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
