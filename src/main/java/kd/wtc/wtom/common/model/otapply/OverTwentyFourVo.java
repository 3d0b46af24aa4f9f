/*
 * The 24-hour check result of one employee on one duty date: whether overtime and leave together
 * stay within 24 hours, with the overtime and leave seconds behind it (null when there is none of
 * that kind).
 */
package kd.wtc.wtom.common.model.otapply;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 归属日24小时校验结果
 */
public class OverTwentyFourVo {

    private boolean checkResult;

    private Date dutyDate;

    private Long employeeBoId;

    /**
     * 加班时长（秒）
     */
    private BigDecimal otSec;

    /**
     * 休假时长（秒）
     */
    private BigDecimal vaSec;

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public Long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(Long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public BigDecimal getOtSec() {
        return otSec;
    }

    public void setOtSec(BigDecimal otSec) {
        this.otSec = otSec;
    }

    public BigDecimal getVaSec() {
        return vaSec;
    }

    public void setVaSec(BigDecimal vaSec) {
        this.vaSec = vaSec;
    }
}
