// Stand-in for the platform's object copy utility: copies every value of one object onto another, entry rows as copies.
package kd.bos.org.utils;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : source.getValueMap().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(e.getKey());
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row == null ? null : row.copy());
                }
            } else {
                target.set(e.getKey(), v);
            }
        }
    }
}
