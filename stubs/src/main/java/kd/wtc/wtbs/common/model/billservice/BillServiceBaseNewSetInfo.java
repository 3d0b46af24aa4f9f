// Stand-in for the base services' BillServiceBaseNewSetInfo: a base set to check for one attendance file and person on some dates.
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.LinkedHashSet;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A mutable holder whose file id defaults to zero and whose other fields are null until set.
 */
public class BillServiceBaseNewSetInfo {

    private DynamicObject baseSetDy;
    private long attFileBoId;
    private Long employeeBoId;
    private LinkedHashSet<LocalDate> checkDates;

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(Long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public LinkedHashSet<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(LinkedHashSet<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }
}
