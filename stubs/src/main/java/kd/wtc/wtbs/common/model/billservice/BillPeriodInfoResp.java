// Stand-in for the base services' BillPeriodInfoResp: the outcome of a period-unit advance check, with its tip.
package kd.wtc.wtbs.common.model.billservice;

public class BillPeriodInfoResp {

    private boolean maxAdvancePeriodCheck;
    private String tipInfo;

    public boolean isMaxAdvancePeriodCheck() {
        return maxAdvancePeriodCheck;
    }

    public void setMaxAdvancePeriodCheck(boolean maxAdvancePeriodCheck) {
        this.maxAdvancePeriodCheck = maxAdvancePeriodCheck;
    }

    public String getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }
}
