/*
 * One duration item of the 24-hour check: seconds of overtime or leave of one employee on one
 * belong date, and the kind of bill they come from (null for a combined sum).
 */
package kd.wtc.wtom.common.model.otapply;

import java.math.BigDecimal;
import java.util.Date;

import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 归属日时长
 */
public class OverTwentyFour {

    private Date belongDate;

    private Long employeeBoId;

    /**
     * 时长来源的单据类型；合计加班与休假时为空
     */
    private BillTypeEnum billTypeEnum;

    /**
     * 时长（秒）
     */
    private BigDecimal duration;

    public Date getBelongDate() {
        return belongDate;
    }

    public void setBelongDate(Date belongDate) {
        this.belongDate = belongDate;
    }

    public Long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(Long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public void setBillTypeEnum(BillTypeEnum billTypeEnum) {
        this.billTypeEnum = billTypeEnum;
    }

    public BigDecimal getDuration() {
        return duration;
    }

    public void setDuration(BigDecimal duration) {
        this.duration = duration;
    }
}
