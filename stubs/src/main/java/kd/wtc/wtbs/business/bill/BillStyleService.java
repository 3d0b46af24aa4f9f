// Stand-in for the base services' BillStyleService: the single-row style is read from the bill's "billstyle"; the values go between a row and a form model; the single-row page opens as an in-memory child view of the bill's view, found again through the page id kept in the bill view's page cache.
package kd.wtc.wtbs.business.bill;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;

public class BillStyleService {

    /** The page-cache key under which the bill view keeps the page id of its single-row page. */
    public static final String SINGLE_PAGE_ID_CACHE = "CACHE_SINGLE_FLEX_PAGE_ID";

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

    /**
     * Opens the single-row page openPage over the values (with the bill view's app and status) as a
     * child view of the bill view, keeps its page id in the bill view's page cache and hides the
     * bill view's multi-row keys (its entries and their panels), which the page stands in for. A
     * page without metadata has the values' fields and those of the bill's entries among the keys.
     */
    public void openSingleFlex(IFormView view, HashMap<String, Object> values, DynamicObject bill, String openPage,
            Set<String> multiRowKeys) {
        if (!(view instanceof FormView)) {
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(openPage);
        parameter.setAppId(view.getFormShowParameter().getAppId());
        parameter.setStatus(view.getFormShowParameter().getStatus());
        DynamicObject single = new DynamicObject(EntityMetadataCache.getDataEntityType(openPage));
        for (String key : multiRowKeys) {
            IDataEntityProperty entry = bill == null ? null : bill.getDataEntityType().getProperty(key);
            if (!single.getDataEntityType().isDeclared() && entry instanceof DynamicProperty
                    && ((DynamicProperty) entry).getEntryType() != null) {
                for (IDataEntityProperty field : ((DynamicProperty) entry).getEntryType().getProperties()) {
                    single.getDataEntityType().learnProperty(field.getName());
                }
            }
        }
        for (Map.Entry<String, Object> value : values.entrySet()) {
            single.set(value.getKey(), value.getValue());
        }
        single.getDataEntityState().clearChanged();
        String pageId = String.valueOf(ID.genLongId());
        ((FormView) view).addView(pageId, new FormView(parameter, new FormDataModel(single)));
        view.getPageCache().put(SINGLE_PAGE_ID_CACHE, pageId);
        view.setVisible(Boolean.FALSE, multiRowKeys.toArray(new String[0]));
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
