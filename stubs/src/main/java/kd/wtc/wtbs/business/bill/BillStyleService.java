// Stand-in for the base services' BillStyleService: the single-row style is read from the bill's "billstyle"; the values go between a row and a form model here; opening the single-row page answers plainly (the host opens no pages here).
package kd.wtc.wtbs.business.bill;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;

public class BillStyleService {

    private static final BillStyleService INSTANCE = new BillStyleService();

    public static BillStyleService getInstance() {
        return INSTANCE;
    }

    /** Whether the bill is shown in the single-row style. */
    public boolean isOpenSingleStyle(DynamicObject bill) {
        return bill != null && BillOpenStyleEnum.SINGLE.getCode().equals(bill.getString("billstyle"));
    }

    /** The row's values by field key (its id and seq are the row's identity, not values, and are left out). */
    public Map<String, Object> convertValToMap(DynamicObject row) {
        Map<String, Object> values = new HashMap<>();
        if (row != null) {
            values.putAll(row.getValueMap());
            values.remove("id");
            values.remove("seq");
        }
        return values;
    }

    /** Opens the single-row page of the bill; nothing is opened here. */
    public void openSingleFlex(IFormView view, HashMap<String, Object> values, DynamicObject bill, String openPage,
            Set<String> multiRowKeys) {
    }

    /**
     * Writes the values into the view's model, skipping the given keys and the keys the model does
     * not know; a row below 0 writes header fields (or an entry's current row).
     */
    public void setModelVal(IFormView view, Map<String, Object> values, Set<String> skipKeys, int row) {
        IDataModel model = view.getModel();
        for (Map.Entry<String, Object> value : values.entrySet()) {
            String key = value.getKey();
            if (skipKeys.contains(key) || model.getProperty(key) == null) {
                continue;
            }
            if (row < 0) {
                model.setValue(key, value.getValue());
            } else {
                model.setValue(key, value.getValue(), row);
            }
        }
    }
}
