// Stand-in for the platform's dynamic object type. A type declared by shipped metadata keeps its
// fields; an undeclared one learns a property from every key set on its objects.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    /** True when the fields come from metadata, so keys set later are not learnt. */
    private boolean declared;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public IDataEntityProperty getProperty(String propName) {
        return properties.get(propName);
    }

    public boolean isDeclared() {
        return declared;
    }

    public void setDeclared(boolean declared) {
        this.declared = declared;
    }

    public synchronized DynamicProperty learnProperty(String propName) {
        IDataEntityProperty p = properties.get(propName);
        if (p == null) {
            p = new DynamicProperty(propName);
            properties.add(p);
        }
        return (DynamicProperty) p;
    }

    /** The row type of an entry field: declared, else created and remembered on first use. */
    public DynamicObjectType getEntryType(String entryName) {
        IDataEntityProperty p = properties.get(entryName);
        if (p instanceof DynamicProperty && ((DynamicProperty) p).getEntryType() != null) {
            return ((DynamicProperty) p).getEntryType();
        }
        DynamicProperty prop = learnProperty(entryName);
        prop.setEntryType(newEntryType(entryName));
        return prop.getEntryType();
    }

    protected DynamicObjectType newEntryType(String entryName) {
        return new DynamicObjectType(entryName);
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }
}
