// Stand-in for the base services' UnifyBillAdvanceAfterInfo: the advance and after-the-fact check result of one duty date (null flag = not checked).
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillAdvanceAfterInfo {

    private final Long employeeBoId;
    private Boolean passAdvance;
    private Boolean passAfter;
    private UnifyAdvanceAndAfterDetail advanceInfo;
    private UnifyAdvanceAndAfterDetail afterInfo;

    public UnifyBillAdvanceAfterInfo(Long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public Long getEmployeeBoId() {
        return employeeBoId;
    }

    public Boolean isPassAdvance() {
        return passAdvance;
    }

    public void setPassAdvance(Boolean passAdvance) {
        this.passAdvance = passAdvance;
    }

    public Boolean isPassAfter() {
        return passAfter;
    }

    public void setPassAfter(Boolean passAfter) {
        this.passAfter = passAfter;
    }

    public UnifyAdvanceAndAfterDetail getAdvanceInfo() {
        return advanceInfo;
    }

    public void setAdvanceInfo(UnifyAdvanceAndAfterDetail advanceInfo) {
        this.advanceInfo = advanceInfo;
    }

    public UnifyAdvanceAndAfterDetail getAfterInfo() {
        return afterInfo;
    }

    public void setAfterInfo(UnifyAdvanceAndAfterDetail afterInfo) {
        this.afterInfo = afterInfo;
    }
}
