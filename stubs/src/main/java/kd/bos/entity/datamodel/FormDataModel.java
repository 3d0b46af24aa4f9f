// Stand-in for the platform's form data model: holds one live root object; a field's entry is found from the entity's metadata (or the keys its types learnt), else from the rows that hold the key, and an entry field without a row is written on the entry's current row (0 unless focused).
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FormDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    /** Entry key -> focused row. */
    private final Map<String, Integer> currentRows = new HashMap<>();

    private boolean dataChanged;

    private boolean initializing;

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        // includeEntries is ignored in this stub and the same root object comes back with whatever
        // rows it holds; the platform model, given true, makes sure all entry rows are loaded
        // first.
        return dataEntity;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        List<List<String>> owners = owners(entryKey);
        List<String> path = owners.isEmpty() ? new ArrayList<>() : owners.get(0);
        DynamicObject holder = holder(path, new Integer[path.size()]);
        return holder == null ? new DynamicObjectCollection() : holder.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Object getValue(String key) {
        List<String> path = ownerOrHeader(key);
        DynamicObject holder = holder(path, new Integer[path.size()]);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public Object getValue(String key, int row) {
        List<String> path = knownOwner(key, 1);
        return holder(path, rows(path.size(), row, null)).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        List<String> path = ownerOrHeader(key);
        DynamicObject holder = holder(path, new Integer[path.size()]);
        if (holder != null) {
            write(holder, key, value);
        }
    }

    @Override
    public void setValue(String key, Object value, int row) {
        List<String> path = knownOwner(key, 1);
        write(holder(path, rows(path.size(), row, null)), key, value);
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        List<String> path = knownOwner(key, 2);
        write(holder(path, rows(path.size(), row, parentRow)), key, value);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
        markChanged();
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < count; i++) {
            rows.addNew();
        }
        markChanged();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        markChanged();
        return rows.size() - 1;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        getEntryEntity(entryKey).remove(row);
        Integer current = currentRows.get(entryKey);
        if (current != null && current > row) {
            currentRows.put(entryKey, current - 1);
        }
        markChanged();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRow(entryKey, getEntryEntity(entryKey));
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    /** The declared (or learnt) property of the key, else one for a key some row holds, else null. */
    @Override
    public IDataEntityProperty getProperty(String key) {
        IDataEntityProperty p = findProperty(dataEntity.getDataEntityType(), key);
        if (p == null && !owners(key).isEmpty()) {
            p = new DynamicProperty(key);
        }
        return p;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.dataChanged = changed;
    }

    @Override
    public void beginInit() {
        // Here this only keeps writes from raising dataChanged; the platform model also holds back
        // value-change events until endInit.
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    private void markChanged() {
        if (!initializing) {
            dataChanged = true;
        }
    }

    /** Sets the value; null on a multi base-data field empties its rows. */
    private void write(DynamicObject holder, String key, Object value) {
        // No change listener or plugin propertyChanged event runs on a write in this stub, unlike
        // the platform model's setValue; only the dataChanged flag records it.
        Object old = holder.get(key);
        if (value == null && old instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) old).clear();
        } else {
            holder.set(key, value);
        }
        markChanged();
    }

    private List<String> ownerOrHeader(String key) {
        List<List<String>> owners = owners(key);
        return owners.isEmpty() ? new ArrayList<>() : owners.get(0);
    }

    /** The first owner of the key at least minDepth entries deep (a header field is also taken for one row). */
    private List<String> knownOwner(String key, int minDepth) {
        List<List<String>> owners = owners(key);
        for (List<String> path : owners) {
            if (path.size() >= minDepth) {
                return path;
            }
        }
        if (minDepth == 1 && !owners.isEmpty()) {
            return owners.get(0);
        }
        throw new IllegalArgumentException("No entry of " + dataEntity.getDataEntityType().getName()
            + " holds the field " + key);
    }

    /** Row indexes for the levels of an owner path: the last level gets row, the one above parentRow. */
    private static Integer[] rows(int depth, int row, Integer parentRow) {
        Integer[] rows = new Integer[depth];
        if (depth > 0) {
            rows[depth - 1] = row;
        }
        if (depth > 1) {
            rows[depth - 2] = parentRow;
        }
        return rows;
    }

    /** The root, or the row reached through the entries of the path (null row index = current row); null when a current row is missing. */
    private DynamicObject holder(List<String> path, Integer[] rows) {
        DynamicObject dy = dataEntity;
        for (int i = 0; i < path.size(); i++) {
            DynamicObjectCollection coll = dy.getDynamicObjectCollection(path.get(i));
            int row = rows[i] != null ? rows[i] : currentRow(path.get(i), coll);
            if (row < 0) {
                return null;
            }
            dy = coll.get(row);
        }
        return dy;
    }

    private int currentRow(String entryKey, DynamicObjectCollection rows) {
        Integer current = currentRows.get(entryKey);
        int row = current == null ? 0 : current;
        return Math.min(row, rows.size() - 1);
    }

    /** The entry paths (root first, shallowest first) whose type declares the key, else whose rows hold it. */
    private List<List<String>> owners(String key) {
        List<List<String>> out = new ArrayList<>();
        scanTypes(dataEntity.getDataEntityType(), key, new ArrayList<>(), out);
        if (out.isEmpty()) {
            List<DynamicObject> root = new ArrayList<>();
            root.add(dataEntity);
            scanData(root, key, new ArrayList<>(), out);
        }
        out.sort(Comparator.comparingInt(List::size));
        return out;
    }

    private static void scanTypes(DynamicObjectType type, String key, List<String> path, List<List<String>> out) {
        if (type.getProperty(key) != null) {
            out.add(path);
        }
        for (IDataEntityProperty p : new ArrayList<>(type.getProperties())) {
            if (p instanceof DynamicProperty && ((DynamicProperty) p).getEntryType() != null) {
                scanTypes(((DynamicProperty) p).getEntryType(), key, append(path, p.getName()), out);
            }
        }
    }

    private static void scanData(List<DynamicObject> holders, String key, List<String> path, List<List<String>> out) {
        boolean holds = false;
        Map<String, List<DynamicObject>> children = new LinkedHashMap<>();
        for (DynamicObject dy : holders) {
            if (dy == null) {
                continue;
            }
            holds |= dy.getValueMap().containsKey(key);
            for (Map.Entry<String, Object> e : dy.getValueMap().entrySet()) {
                if (e.getValue() instanceof DynamicObjectCollection) {
                    children.computeIfAbsent(e.getKey(), k -> new ArrayList<>())
                        .addAll((DynamicObjectCollection) e.getValue());
                }
            }
        }
        if (holds) {
            out.add(path);
        }
        for (Map.Entry<String, List<DynamicObject>> e : children.entrySet()) {
            scanData(e.getValue(), key, append(path, e.getKey()), out);
        }
    }

    private static IDataEntityProperty findProperty(DynamicObjectType type, String key) {
        IDataEntityProperty p = type.getProperty(key);
        for (IDataEntityProperty child : new ArrayList<>(type.getProperties())) {
            if (p != null) {
                break;
            }
            if (child instanceof DynamicProperty && ((DynamicProperty) child).getEntryType() != null) {
                p = findProperty(((DynamicProperty) child).getEntryType(), key);
            }
        }
        return p;
    }

    private static List<String> append(List<String> path, String entryKey) {
        List<String> longer = new ArrayList<>(path);
        longer.add(entryKey);
        return longer;
    }
}
