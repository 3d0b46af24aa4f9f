// Stand-in for the platform SDK's OtStandardDutyDateResp: the standard duty date found for one query, or why none was.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;

public class OtStandardDutyDateResp {

    private OtStandardDutyDateQuery standardDutyDateQuery;

    private Date dutyDate;

    private DutyDateErrorEnum errorEnum;

    public OtStandardDutyDateQuery getStandardDutyDateQuery() {
        return standardDutyDateQuery;
    }

    public void setStandardDutyDateQuery(OtStandardDutyDateQuery standardDutyDateQuery) {
        this.standardDutyDateQuery = standardDutyDateQuery;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public DutyDateErrorEnum getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(DutyDateErrorEnum errorEnum) {
        this.errorEnum = errorEnum;
    }
}
