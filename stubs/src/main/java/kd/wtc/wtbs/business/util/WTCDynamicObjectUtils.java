// Stand-in for the base services' WTCDynamicObjectUtils: reads the id of a base-data field, whether it holds the object or the raw id.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    /** The id held by the field: the object's id, or the raw number; 0 when the field is empty. */
    public static long getBaseDataId(DynamicObject dy, String field) {
        if (dy == null) {
            return 0L;
        }
        Object value = dy.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return 0L;
    }
}
