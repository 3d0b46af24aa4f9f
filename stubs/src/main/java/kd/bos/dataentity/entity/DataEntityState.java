// Stand-in for the platform's data entity state: whether the object came from the store, and which
// of its properties were changed by business code since.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityState {

    private boolean fromDatabase;

    private final Set<String> changed = new LinkedHashSet<>();

    private final DynamicObjectType type;

    public DataEntityState(DynamicObjectType type) {
        this.type = type;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        if (fromDatabase) {
            changed.clear();
        }
    }

    void markChanged(String key) {
        changed.add(key);
    }

    public void clearChanged() {
        changed.clear();
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> list = new ArrayList<>();
        for (String key : changed) {
            IDataEntityProperty p = type.getProperty(key);
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }
}
