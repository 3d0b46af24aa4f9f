// Stand-in for the platform's data model interface: the members the module calls on a form's data.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IDataModel {

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    DynamicObjectCollection getEntryEntity(String entryKey);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void setValue(String key, Object value, int row, int parentRow);

    void deleteEntryData(String entryKey);

    void batchCreateNewEntryRow(String entryKey, int count);

    int createNewEntryRow(String entryKey);

    void deleteEntryRow(String entryKey, int row);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int row);

    IDataEntityProperty getProperty(String key);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void beginInit();

    void endInit();
}
