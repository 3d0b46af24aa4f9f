// Stand-in for the platform's entity type: a dynamic object type whose entries are EntryTypes.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    @Override
    protected DynamicObjectType newEntryType(String entryName) {
        return new EntryType(entryName);
    }
}
