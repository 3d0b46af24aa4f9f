// Stand-in for the platform's business data service, answering from the in-memory store.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;

public class BusinessDataServiceHelper {

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return MemStore.get(entityName, pk);
    }
}
