// Stand-in for the platform's metadata cache: one type per entity number, created on demand. Where
// a resource metadata/<number>.json is on the class path, the type declares its fields from it:
// {"kind": "bill"|"basedata", "fields": {key: spec}, "entries": {entry: {"fields": {...}, "entries": {...}}}}
// where a spec is a caption string or {"name": caption, "entity": base-data entity number,
// "multi": true (multi base data, rows carry fbasedataid), "combo": {value: label}, "default": the value
// an object answers for the field while none is set on it}.
// A resource {"table": other} declares a form sharing other's table: the type keeps its own number
// but takes other's fields, and MemStore keeps its rows with other's (getTableEntity).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /** Entity number -> the entity whose table (fields and stored rows) it shares. */
    private static final Map<String, String> TABLES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, EntityMetadataCache::load);
    }

    /** The entity whose stored rows the entity shares (its metadata's "table"), else the entity itself. */
    public static String getTableEntity(String number) {
        getDataEntityType(number);
        return TABLES.getOrDefault(number, number);
    }

    private static MainEntityType load(String number) {
        JSONObject meta = readMeta(number);
        String table = meta == null ? null : meta.getString("table");
        if (table != null) {
            TABLES.put(number, table);
            meta = readMeta(table);
        }
        if (meta == null) {
            return new BasedataEntityType(number);
        }
        MainEntityType type = "basedata".equals(meta.getString("kind")) ? new BasedataEntityType(number)
            : new MainEntityType(number);
        declare(type, meta);
        return type;
    }

    private static JSONObject readMeta(String number) {
        try (InputStream in = EntityMetadataCache.class.getClassLoader()
            .getResourceAsStream("metadata/" + number + ".json")) {
            if (in == null) {
                return null;
            }
            byte[] bytes = new byte[8192];
            int n;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            while ((n = in.read(bytes)) > 0) {
                out.write(bytes, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("metadata of " + number, e);
        }
    }

    private static void declare(DynamicObjectType type, JSONObject meta) {
        type.setDeclared(true);
        JSONObject fields = meta.getJSONObject("fields");
        if (fields != null) {
            for (String key : fields.keySet()) {
                Object spec = fields.get(key);
                DynamicProperty p;
                if (spec instanceof JSONObject) {
                    JSONObject s = (JSONObject) spec;
                    JSONObject combo = s.getJSONObject("combo");
                    p = combo == null ? new DynamicProperty(key) : new ComboProp(key);
                    if (combo != null) {
                        for (String v : combo.keySet()) {
                            ((ComboProp) p).getComboItems().add(new ValueMapItem(v, new LocaleString(combo.getString(v))));
                        }
                    }
                    p.setBaseEntityId(s.getString("entity"));
                    if (s.getBooleanValue("multi")) {
                        EntryType rowType = new EntryType(key);
                        DynamicProperty baseId = rowType.learnProperty("fbasedataid");
                        baseId.setBaseEntityId(p.getBaseEntityId());
                        rowType.learnProperty("pkid");
                        rowType.setDeclared(true);
                        p.setEntryType(rowType);
                        p.setBaseEntityId(null);
                    }
                    p.setDisplayName(new LocaleString(s.getString("name")));
                    p.setDefaultValue(s.get("default"));
                } else {
                    p = new DynamicProperty(key);
                    p.setDisplayName(spec == null ? null : new LocaleString(spec.toString()));
                }
                type.getProperties().add(p);
            }
        }
        type.learnProperty("id");
        JSONObject entries = meta.getJSONObject("entries");
        if (entries != null) {
            for (String entry : entries.keySet()) {
                EntryType rowType = new EntryType(entry);
                declare(rowType, entries.getJSONObject(entry));
                type.learnProperty(entry).setEntryType(rowType);
            }
        }
    }
}
