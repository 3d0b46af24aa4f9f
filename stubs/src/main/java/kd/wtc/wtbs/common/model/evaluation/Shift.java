// Stand-in for the platform's shift version: its id, name, type code, off flags and its segments.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Shift {

    private Long id;

    private String name;

    /** A ShiftType code. */
    private String shiftType;

    private boolean off;

    private boolean offNonPlan;

    private List<ShiftDetail> shiftDetailList = new ArrayList<>();

    /**
     * The roster day the segments are placed on; one value for all segments of this shift, so that
     * setting it through any segment places them all on the same day.
     */
    private Date checkDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public boolean isOff() {
        return off;
    }

    public void setOff(boolean off) {
        this.off = off;
    }

    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    public void setOffNonPlan(boolean offNonPlan) {
        this.offNonPlan = offNonPlan;
    }

    public List<ShiftDetail> getShiftDetailList() {
        return shiftDetailList;
    }

    /** Sets the segments (in time order) and ties them to this shift's check date. */
    public void setShiftDetailList(List<ShiftDetail> shiftDetailList) {
        this.shiftDetailList = shiftDetailList;
        if (shiftDetailList != null) {
            for (ShiftDetail detail : shiftDetailList) {
                detail.setOwner(this);
            }
        }
    }

    Date checkDate() {
        return checkDate;
    }

    void checkDate(Date checkDate) {
        this.checkDate = checkDate;
    }
}
