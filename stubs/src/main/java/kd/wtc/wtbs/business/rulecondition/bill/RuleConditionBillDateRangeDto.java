// Stand-in for the base services' RuleConditionBillDateRangeDto: one date-range condition request for a bill row (condition, its parsed form, time interval, duty date, bill, row, dimension key).
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.TimeInterval;

public class RuleConditionBillDateRangeDto {

    private String condition;

    private String accessDto;

    private TimeInterval timeInterval;

    private Date dutyDate;

    private DynamicObject billDy;

    private String entryKey;

    private int index;

    private String dimensionKey;

    private String billBusType;

    private DynamicObject attFileV;

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getAccessDto() {
        return accessDto;
    }

    public void setAccessDto(String accessDto) {
        this.accessDto = accessDto;
    }

    public void setTimeInterval(TimeInterval timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public void setBillBusType(String billBusType) {
        this.billBusType = billBusType;
    }

    public void setAttFileV(DynamicObject attFileV) {
        this.attFileV = attFileV;
    }
}
