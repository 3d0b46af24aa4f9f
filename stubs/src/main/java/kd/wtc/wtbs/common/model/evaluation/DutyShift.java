// Stand-in for the platform's roster day of an attendance file: the day, its date attribute and type, and the shift version worked.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

import kd.wtc.wtbs.common.enums.DateAttribute;

public class DutyShift {

    private Long id;

    private Long attFileBaseBoId;

    /** The roster day, at midnight. */
    private Date rosterDate;

    private DateAttribute dateAttribute;

    private DateTypeModel dateTypeModel;

    /** Id of the shift version worked that day. */
    private Long shiftVid;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public DateTypeModel getDateTypeModel() {
        return dateTypeModel;
    }

    public void setDateTypeModel(DateTypeModel dateTypeModel) {
        this.dateTypeModel = dateTypeModel;
    }

    public Long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
    }

    /** The date type of a roster day (a base-data record), known by its id. */
    public static class DateTypeModel {

        private final Long id;

        public DateTypeModel(Long id) {
            this.id = id;
        }

        public Long getId() {
            return id;
        }
    }
}
