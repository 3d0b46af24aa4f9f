// Stand-in for the base services' UnifyAdvanceAndAfterDetail: the limit (unit code, number) an advance or after-the-fact check failed on.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyAdvanceAndAfterDetail {

    private final String advanceAfterUnit;
    private final int advanceAfterNum;

    public UnifyAdvanceAndAfterDetail(String advanceAfterUnit, int advanceAfterNum) {
        this.advanceAfterUnit = advanceAfterUnit;
        this.advanceAfterNum = advanceAfterNum;
    }

    public String getAdvanceAfterUnit() {
        return advanceAfterUnit;
    }

    public int getAdvanceAfterNum() {
        return advanceAfterNum;
    }
}
