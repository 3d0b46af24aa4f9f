// Stand-in for the base services' AbstractBillService: a validator of one bill row, set up from the validation params.
package kd.wtc.wtbs.business.web.applybill.validation.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillEntryValidationParams;
import kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams;
import kd.wtc.wtbs.common.bill.validation.BillValidationResult;

/**
 * The constructor fills the fields from the params and then calls initData, so a subclass can
 * finish its set-up there. Without params (no such row) the fields keep their defaults and
 * initData is not called.
 */
public abstract class AbstractBillService {

    protected WtcAbstractUnityBillOperator check;
    protected DynamicObject billDy;
    protected DynamicObject entryDy;
    protected long billId;
    protected long entryId;
    protected int rowIndex;
    protected long typeId;

    protected AbstractBillService(BillValidationParams params) {
        if (params == null) {
            return;
        }
        check = params.getOperator();
        BillEntryValidationParams entryParams = params.getEntryValidationParams();
        if (entryParams != null) {
            billDy = entryParams.getBillDy();
            entryDy = entryParams.getEntryDy();
            rowIndex = entryParams.getEntryIndex();
            billId = billDy == null ? 0L : billDy.getLong("id");
            entryId = entryDy == null ? 0L : entryDy.getLong("id");
        }
        initData(params);
    }

    protected void initData(BillValidationParams params) {
    }

    public abstract BillValidationResult doValidate();
}
