// Stand-in for the platform's schedule answer: the roster days and shift versions a base service found, looked up by file and day or by version id.
package kd.wtc.wtbs.common.model.evaluation;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class DutyShiftResponse {

    private final List<DutyShift> dutyShifts = new ArrayList<>();

    private final Map<Long, Shift> shifts = new LinkedHashMap<>();

    public void addDutyShift(DutyShift dutyShift) {
        dutyShifts.add(dutyShift);
    }

    /** Adds a shift version, found again by its id. */
    public void addShift(Shift shift) {
        shifts.put(shift.getId(), shift);
    }

    /** The roster day of the attendance file on the calendar day of date. */
    public Optional<DutyShift> getDutyShift(Long attFileBoId, Date date) {
        if (attFileBoId == null || date == null) {
            return Optional.empty();
        }
        LocalDate day = toLocalDate(date);
        for (DutyShift dutyShift : dutyShifts) {
            if (Objects.equals(attFileBoId, dutyShift.getAttFileBaseBoId()) && dutyShift.getRosterDate() != null
                    && day.equals(toLocalDate(dutyShift.getRosterDate()))) {
                return Optional.of(dutyShift);
            }
        }
        return Optional.empty();
    }

    /** The shift version of that id. */
    public Optional<Shift> getShiftHisData(Long shiftVid) {
        return shiftVid == null ? Optional.empty() : Optional.ofNullable(shifts.get(shiftVid));
    }

    /** The shift version worked by the attendance file on the calendar day of date. */
    public Optional<Shift> getCurrShiftHis(Long attFileBoId, Date date) {
        Optional<DutyShift> dutyShift = getDutyShift(attFileBoId, date);
        return dutyShift.isPresent() ? getShiftHisData(dutyShift.get().getShiftVid()) : Optional.empty();
    }

    private static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
