// Stand-in for the base services' BillValidationParams: what a bill validator works with (the matching operator, the bills, the row checked).
package kd.wtc.wtbs.business.web.applybill.validation.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;

public class BillValidationParams {

    private final WtcAbstractUnityBillOperator operator;
    private List<DynamicObject> dyList;
    private BillEntryValidationParams entryValidationParams;

    public BillValidationParams(WtcAbstractUnityBillOperator operator, List<DynamicObject> dyList,
                                BillEntryValidationParams entryValidationParams) {
        this.operator = operator;
        this.dyList = dyList;
        this.entryValidationParams = entryValidationParams;
    }

    public WtcAbstractUnityBillOperator getOperator() {
        return operator;
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public void setDyList(List<DynamicObject> dyList) {
        this.dyList = dyList;
    }

    public BillEntryValidationParams getEntryValidationParams() {
        return entryValidationParams;
    }

    public void setEntryValidationParams(BillEntryValidationParams entryValidationParams) {
        this.entryValidationParams = entryValidationParams;
    }
}
