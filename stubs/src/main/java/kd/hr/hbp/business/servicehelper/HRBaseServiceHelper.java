// Stand-in for the HR platform's data access helper of one entity, answering from the in-memory
// store (kd.bos.orm.MemStore). Query and load return the stored objects that every filter matches,
// whatever the field list. save() is the one way in, used by the example and the tests.
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public Object[] save(DynamicObject[] objects) {
        MemStore.save(entityName, objects);
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            ids[i] = objects[i].getPkValue();
        }
        return ids;
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return MemStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * The orderBy argument is ignored and the rows come back in stored order, unlike the
     * platform's helper, which sorts by it.
     */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    /**
     * Here too the orderBy argument is ignored, so the rows keep their stored order rather than
     * being sorted as the platform does.
     */
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters);
    }

    public DynamicObject queryOne(Object pk) {
        return MemStore.get(entityName, pk);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return MemStore.get(entityName, pk);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> list = MemStore.query(entityName, filters);
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject loadSingle(Object pk) {
        return MemStore.get(entityName, pk);
    }

    public DynamicObject loadOne(Object pk) {
        return MemStore.get(entityName, pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        List<DynamicObject> list = MemStore.query(entityName, filter);
        return list.isEmpty() ? null : list.get(0);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return MemStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return MemStore.query(entityName, new QFilter("id", "in", pks)).toArray(new DynamicObject[0]);
    }
}
