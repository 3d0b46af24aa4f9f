// Stand-in for the platform's DynamicObject: a schema-less value map. Dotted paths resolve through
// nested objects (a flat key set as such is read as it is); typed getters answer 0/false/ZERO on a
// missing value; a base-data field set to an id holds an object carrying that id; a declared field
// with a default answers it while no value is set.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.MemStore;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final DataEntityState state;

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("dynamicobject") : type;
        this.state = new DataEntityState(this.type);
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The keys set on this object, in the order they were first set. */
    public Map<String, Object> getValueMap() {
        return values;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public boolean containsProperty(String key) {
        return values.containsKey(key) || type.getProperty(key) != null;
    }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            String rest = key.substring(dot + 1);
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(rest);
            }
            if (head instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) head;
                return rows.isEmpty() ? null : rows.get(0).get(rest);
            }
            // a base-data field holding its raw id answers its id
            return head instanceof Number && "id".equals(rest) ? head : null;
        }
        if (key.endsWith("_id")) {
            Object base = values.get(key.substring(0, key.length() - 3));
            if (base instanceof DynamicObject) {
                return ((DynamicObject) base).getPkValue();
            }
            if (base instanceof Number) {
                return base;
            }
        }
        IDataEntityProperty p = type.getProperty(key);
        if (p instanceof DynamicProperty && ((DynamicProperty) p).getEntryType() != null) {
            return getDynamicObjectCollection(key);
        }
        // A key that neither holds a value nor is declared on the type answers null (or the
        // declared default) in this stub, while the platform's DynamicObject throws for a property
        // its type does not have.
        return p instanceof DynamicProperty ? ((DynamicProperty) p).getDefaultValue() : null;
    }

    public void set(String key, Object value) {
        if (key.endsWith("_id") && !values.containsKey(key)) {
            String base = key.substring(0, key.length() - 3);
            IDataEntityProperty p = type.getProperty(base);
            if (values.get(base) instanceof DynamicObject
                || p instanceof DynamicProperty && ((DynamicProperty) p).getBaseEntityId() != null) {
                set(base, value);
                return;
            }
        }
        IDataEntityProperty p = type.getProperty(key);
        // An undeclared type learns any new key as a property here, so a set never fails; the
        // platform's DynamicObject throws when the key is not a property of its type.
        if (p == null && !type.isDeclared()) {
            p = type.learnProperty(key);
        }
        Object v = value;
        if ("id".equals(key) && v instanceof Number) {
            v = ((Number) v).longValue();
        } else if (p instanceof DynamicProperty && ((DynamicProperty) p).getBaseEntityId() != null
            && (v instanceof Number || v instanceof String && !((String) v).isEmpty())) {
            long id = v instanceof Number ? ((Number) v).longValue() : Long.parseLong((String) v);
            v = id == 0L ? null : MemStore.loadBaseData(((DynamicProperty) p).getBaseEntityId(), id);
        } else if (v instanceof DynamicObjectCollection && p instanceof DynamicProperty
            && ((DynamicProperty) p).getEntryType() != null) {
            DynamicObjectCollection rows = getDynamicObjectCollection(key);
            if (rows != v) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                rows.clear();
                rows.addAll(src);
            }
            v = rows;
        }
        values.put(key, v);
        state.markChanged(key);
    }

    public DynamicObject getDynamicObject(String key) {
        Object v = get(key);
        if (v instanceof Number && ((Number) v).longValue() != 0L && key.indexOf('.') < 0) {
            IDataEntityProperty p = type.getProperty(key);
            String entity = p instanceof DynamicProperty ? ((DynamicProperty) p).getBaseEntityId() : null;
            DynamicObject base = MemStore.loadBaseData(entity == null ? key : entity, ((Number) v).longValue());
            values.put(key, base);
            return base;
        }
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = values.get(key);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        if (v == null && key.indexOf('.') > 0) {
            Object nested = get(key);
            if (nested instanceof DynamicObjectCollection) {
                return (DynamicObjectCollection) nested;
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.getEntryType(key), this);
        values.put(key, rows);
        return rows;
    }

    public String getString(String key) {
        Object v = get(key);
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        if (v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v == null ? null : v.toString());
    }

    public long getLong(String key) {
        return toNumber(get(key)).longValue();
    }

    public int getInt(String key) {
        return toNumber(get(key)).intValue();
    }

    public BigDecimal getBigDecimal(String key) {
        Number n = toNumber(get(key));
        return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            return "true".equalsIgnoreCase((String) v) || "1".equals(v);
        }
        return v instanceof Number && ((Number) v).intValue() != 0;
    }

    public Date getDate(String key) {
        Object v = get(key);
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return (Date) v;
    }

    private static Number toNumber(Object v) {
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof DynamicObject) {
            return toNumber(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(((String) v).trim());
        }
        return BigDecimal.ZERO;
    }

    /** A deep copy of this object: same type, values copied, entry rows copied row by row. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType(), c);
                for (DynamicObject row : src) {
                    rows.add(row == null ? null : row.copy());
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copy();
            }
            c.values.put(e.getKey(), v);
        }
        c.state.setFromDatabase(state.getFromDatabase());
        return c;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
