// Stand-in for the platform's system parameters: a value stored under entity "wtc_param" (fields "key", "value"), else the caller's default.
package kd.wtc.wtbs.common.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class WTCParam {

    private static final String ENTITY = "wtc_param";

    public Boolean getBoolean(String key, Boolean defaultValue) {
        Object value = find(key);
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString().trim());
    }

    public Integer getInteger(String key) {
        return getInteger(key, null);
    }

    public Integer getInteger(String key, Integer defaultValue) {
        Object value = find(key);
        if (value == null) {
            return defaultValue;
        }
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue())
                : Integer.valueOf(value.toString().trim());
    }

    /** The stored value of the key, or null when none is stored (or it is blank). */
    private static Object find(String key) {
        List<DynamicObject> rows = MemStore.query(ENTITY, new QFilter("key", "=", key));
        if (rows.isEmpty()) {
            return null;
        }
        Object value = rows.get(0).get("value");
        return value == null || value.toString().trim().isEmpty() ? null : value;
    }
}
