// Stand-in for the platform's shift segment: its work type code and its start/end as seconds from the roster day's midnight.
package kd.wtc.wtbs.common.model.evaluation;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class ShiftDetail {

    /** An OutWorkType code. */
    private String workType;

    /** Seconds from the roster day's midnight; past 86400 for a segment on the next day. */
    private int startSec;

    private int endSec;

    private Date checkDate;

    private Shift owner;

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public int getEndSec() {
        return endSec;
    }

    public void setEndSec(int endSec) {
        this.endSec = endSec;
    }

    /** Places the segment (and, when it belongs to a shift, all its sibling segments) on that roster day. */
    public void setCheckDate(Date checkDate) {
        if (owner != null) {
            owner.checkDate(checkDate);
        } else {
            this.checkDate = checkDate;
        }
    }

    /** The check date's midnight plus startSec, or null before a check date is set. */
    public Date getAbsoluteShiftStartDate() {
        return absolute(startSec);
    }

    /** The check date's midnight plus endSec, or null before a check date is set. */
    public Date getAbsoluteShiftEndDate() {
        return absolute(endSec);
    }

    void setOwner(Shift owner) {
        this.owner = owner;
    }

    private Date absolute(int sec) {
        Date day = owner != null ? owner.checkDate() : checkDate;
        if (day == null) {
            return null;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDateTime midnight = day.toInstant().atZone(zone).toLocalDate().atStartOfDay();
        return Date.from(midnight.plusSeconds(sec).atZone(zone).toInstant());
    }
}
