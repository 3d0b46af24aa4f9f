// Stand-in for the platform's HRDynamicObjectUtils: copies one data object's values into another.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {

    /**
     * Copies every value of source into target. Entry rows are copied into target's own entry
     * collections, so the two objects share no rows.
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        DynamicObject copied = source.copy();
        for (Map.Entry<String, Object> entry : copied.getValueMap().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(entry.getKey());
                rows.clear();
                rows.addAll((DynamicObjectCollection) value);
            } else {
                target.set(entry.getKey(), value);
            }
        }
    }
}
