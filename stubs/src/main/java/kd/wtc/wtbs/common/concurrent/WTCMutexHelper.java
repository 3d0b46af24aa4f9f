// Stand-in for the platform's mutex helper: releasing removes the current user's lock rows of entity "bos_datalock" from the in-memory store.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class WTCMutexHelper {

    private static final String ENTITY = "bos_datalock";

    public static void release(String entityKey, String operationKey, String objectId) {
        QFilter[] filters = {
            new QFilter("objectid", "=", objectId),
            new QFilter("operationkey", "=", operationKey),
            new QFilter("entitykey", "=", entityKey),
            new QFilter("user", "=", RequestContext.get().getCurrUserId())
        };
        for (DynamicObject lock : MemStore.query(ENTITY, filters)) {
            MemStore.delete(ENTITY, lock.getLong("id"));
        }
    }
}
