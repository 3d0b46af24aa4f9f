// Stand-in for the base services' BillOptionDutyDateResp: the answer to a duty-date question (the duty date, or why there is none).
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.wtc.wtbs.common.enums.bill.ApplyBillDutyDateErrorEnum;

public class BillOptionDutyDateResp {

    private Date dutyDate;
    private ApplyBillDutyDateErrorEnum errorEnum;

    /**
     * True when a duty date was found and no error was reported.
     */
    public boolean isCorrectMatch() {
        return dutyDate != null && errorEnum == null;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public ApplyBillDutyDateErrorEnum getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(ApplyBillDutyDateErrorEnum errorEnum) {
        this.errorEnum = errorEnum;
    }
}
