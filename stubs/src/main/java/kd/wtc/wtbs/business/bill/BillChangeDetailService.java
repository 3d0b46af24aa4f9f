// Stand-in for the base services' BillChangeDetailService: compares a change bill's overtime rows with its parent's rows at the same index and lists the fields that differ.
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;

public class BillChangeDetailService {

    /** The fields of an overtime (by time span) row that a change can alter. */
    private static final List<String> OT_ENTRY_FIELDS = Arrays.asList("sdottype", "otstartdate", "otenddate",
            "otdutydate", "compentyped");

    /**
     * Current row id -> the fields that differ from the parent row at the same index (the row's
     * own fields plus the extension fields); rows without a parent row get none.
     */
    public static Map<Long, List<BillEntryChgDetailVo>> getOtBillEntryChgDetailVos(DynamicObjectCollection parentRows,
            DynamicObjectCollection rows, List<String> extFields) {
        Map<Long, List<BillEntryChgDetailVo>> result = new HashMap<>();
        List<String> fields = new ArrayList<>(OT_ENTRY_FIELDS);
        if (extFields != null) {
            fields.addAll(extFields);
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            List<BillEntryChgDetailVo> details = new ArrayList<>();
            if (parentRows != null && i < parentRows.size()) {
                DynamicObject parentRow = parentRows.get(i);
                for (String field : fields) {
                    Object oldValue = parentRow.get(field);
                    Object newValue = row.get(field);
                    if (!sameValue(oldValue, newValue)) {
                        BillEntryChgDetailVo detail = new BillEntryChgDetailVo();
                        detail.setFieldKey(field);
                        detail.setOldValue(oldValue);
                        detail.setNewValue(newValue);
                        details.add(detail);
                    }
                }
            }
            result.put(row.getLong("id"), details);
        }
        return result;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a instanceof DynamicObject || b instanceof DynamicObject) {
            return Objects.equals(idOf(a), idOf(b));
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString())) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b) == 0;
        }
        return Objects.equals(a, b);
    }

    private static Object idOf(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        return v instanceof Number ? ((Number) v).longValue() : v;
    }
}
