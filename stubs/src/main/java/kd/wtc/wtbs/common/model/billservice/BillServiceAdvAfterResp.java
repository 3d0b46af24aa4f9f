// Stand-in for the base services' BillServiceAdvAfterResp: the outcome of one advance/after check on a base set (pass flag, the limit, the period-check detail).
package kd.wtc.wtbs.common.model.billservice;

/**
 * A mutable result whose flag, number and references default to false, zero and null until set.
 */
public class BillServiceAdvAfterResp {

    private BillServiceBaseNewSetInfo baseSetInfo;
    private boolean passCheck;
    private String limitUnit;
    private int limitNum;
    private BillPeriodInfoResp billPeriodInfoResp;

    public BillServiceBaseNewSetInfo getBaseSetInfo() {
        return baseSetInfo;
    }

    public void setBaseSetInfo(BillServiceBaseNewSetInfo baseSetInfo) {
        this.baseSetInfo = baseSetInfo;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public void setPassCheck(boolean passCheck) {
        this.passCheck = passCheck;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }

    public void setBillPeriodInfoResp(BillPeriodInfoResp billPeriodInfoResp) {
        this.billPeriodInfoResp = billPeriodInfoResp;
    }
}
