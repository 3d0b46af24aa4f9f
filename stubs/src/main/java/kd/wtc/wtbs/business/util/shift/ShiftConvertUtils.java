// Stand-in for the base services' ShiftConvertUtils: turns a shift version into the SDK's ShiftDto handed to plug-ins.
package kd.wtc.wtbs.business.util.shift;

import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class ShiftConvertUtils {

    public static ShiftDto convertShift(Shift shift) {
        if (shift == null) {
            return null;
        }
        ShiftDto dto = new ShiftDto();
        dto.setId(shift.getId());
        dto.setName(shift.getName());
        dto.setShiftType(shift.getShiftType());
        dto.setOff(shift.isOff());
        return dto;
    }
}
