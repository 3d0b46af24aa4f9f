// Stand-in for the platform SDK's OnSetOtApplyTimeQuery: the OT row and roster handed to the duration plug-ins.
package kd.sdk.wtc.wtom.business.applytime;

import java.time.LocalDate;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;

public class OnSetOtApplyTimeQuery {

    private DynamicObject otBillDy;

    private DynamicObject entryDy;

    private int entryIndex;

    private Map<LocalDate, ShiftDto> shiftDtoMap;

    public void setOtBillDy(DynamicObject otBillDy) {
        this.otBillDy = otBillDy;
    }

    public void setEntryDy(DynamicObject entryDy) {
        this.entryDy = entryDy;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public void setShiftDtoMap(Map<LocalDate, ShiftDto> shiftDtoMap) {
        this.shiftDtoMap = shiftDtoMap;
    }
}
