// Stand-in for the platform's query service, answering from the in-memory store. query() returns
// flat rows: one per row of the entries the field list names (one per object when it names none),
// keyed as the field list spells them, base data given as its id.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static boolean exists(String entityName, Object pk) {
        return MemStore.get(entityName, pk) != null;
    }

    public static DynamicObjectCollection query(String entityName, String fields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        List<String> keys = new ArrayList<>();
        Set<String> entries = new LinkedHashSet<>();
        for (String f : fields.split(",")) {
            String key = f.trim();
            if (key.isEmpty()) {
                continue;
            }
            keys.add(key);
            int dot = key.indexOf('.');
            if (dot > 0) {
                entries.add(key.substring(0, dot));
            }
        }
        for (DynamicObject dy : MemStore.query(entityName, filters)) {
            boolean any = false;
            for (String entry : entries) {
                Object rows = dy.get(entry);
                if (!(rows instanceof DynamicObjectCollection)) {
                    continue;
                }
                for (DynamicObject row : (DynamicObjectCollection) rows) {
                    result.add(flatRow(rowType, dy, entry, row, keys));
                    any = true;
                }
            }
            if (!any) {
                result.add(flatRow(rowType, dy, null, null, keys));
            }
        }
        return result;
    }

    private static DynamicObject flatRow(DynamicObjectType rowType, DynamicObject dy, String entry, DynamicObject row,
        List<String> keys) {
        DynamicObject flat = new DynamicObject(rowType);
        for (String key : keys) {
            Object v = null;
            int dot = key.indexOf('.');
            String head = dot > 0 ? key.substring(0, dot) : key;
            if (dy.get(head) instanceof DynamicObjectCollection) {
                if (head.equals(entry)) {
                    v = row.get(key.substring(dot + 1));
                }
            } else {
                v = dy.get(key);
            }
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            }
            flat.getValueMap().put(key, v);
        }
        return flat;
    }
}
