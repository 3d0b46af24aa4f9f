// Stand-in for the platform's database: one in-memory map, entity number -> stored objects by id.
// Objects go in as copies and come out as copies, so the caller's objects and the stored ones
// never share state. The service helpers (HRBaseServiceHelper, QueryServiceHelper,
// BusinessDataServiceHelper, ORM) all read and write here. An entity whose metadata names a
// "table" (a form sharing another entity's table) keeps its rows in that entity's map.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class MemStore {

    private static final Map<String, Map<Long, DynamicObject>> DATA = new ConcurrentHashMap<>();

    private MemStore() {
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return DATA.computeIfAbsent(EntityMetadataCache.getTableEntity(entity), k -> new LinkedHashMap<>());
    }

    /** Stores copies of the objects under the entity, giving ids to objects and rows that have none. */
    public static synchronized void save(String entity, DynamicObject... objects) {
        for (DynamicObject dy : objects) {
            if (dy == null) {
                continue;
            }
            giveIds(dy);
            dy.getDataEntityState().setFromDatabase(true);
            table(entity).put(dy.getLong("id"), dy.copy());
        }
    }

    private static void giveIds(DynamicObject dy) {
        if (dy.getLong("id") == 0L) {
            dy.set("id", ID.genLongId());
        }
        for (Object v : new ArrayList<>(dy.getValueMap().values())) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    if (row != null && !"fbasedataid".equals(firstKey(row))) {
                        giveIds(row);
                    }
                }
            }
        }
    }

    private static String firstKey(DynamicObject row) {
        return row.getValueMap().containsKey("fbasedataid") ? "fbasedataid" : "";
    }

    public static synchronized void delete(String entity, Object... ids) {
        for (Object id : ids) {
            table(entity).remove(((Number) id).longValue());
        }
    }

    /** Copies of the stored objects of the entity that pass every filter, in the order stored. */
    public static synchronized List<DynamicObject> query(String entity, QFilter... filters) {
        List<DynamicObject> list = new ArrayList<>();
        for (DynamicObject dy : table(entity).values()) {
            if (QFilter.testAll(dy, filters)) {
                DynamicObject copy = dy.copy();
                copy.getDataEntityState().setFromDatabase(true);
                list.add(copy);
            }
        }
        return list;
    }

    /** A copy of the stored object, or null. */
    public static synchronized DynamicObject get(String entity, Object id) {
        if (!(id instanceof Number)) {
            if (id == null || id.toString().isEmpty()) {
                return null;
            }
            id = Long.valueOf(id.toString());
        }
        DynamicObject dy = table(entity).get(((Number) id).longValue());
        if (dy == null) {
            return null;
        }
        DynamicObject copy = dy.copy();
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** The stored base-data object of that id, else a new object of the entity carrying the id. */
    public static DynamicObject loadBaseData(String entity, long id) {
        DynamicObject dy = get(entity, id);
        if (dy == null) {
            dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
            dy.set("id", id);
        }
        return dy;
    }

    public static synchronized void clear() {
        DATA.clear();
    }
}
