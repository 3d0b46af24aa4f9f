// Stand-in for the platform's dynamic property: a field of an entity type. A base-data field names
// the entity its ids point at; an entry field names the entry's row type.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;

    private LocaleString displayName;

    /** Entity number of a base-data field, else null. */
    private String baseEntityId;

    /** Row type of an entry (or multi base-data) field, else null. */
    private DynamicObjectType entryType;

    /** The value a new object answers for the field while none is set (the metadata's default), else null. */
    private Object defaultValue;

    public DynamicProperty(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public void setEntryType(DynamicObjectType entryType) {
        this.entryType = entryType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
