// Stand-in for the platform's attachment service: attachments live in the store as "bos_attachment" objects (formid, pkid, panel, name, size); the last flag of getAttachments is not known here and is ignored.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {

    /** Primary key (as a string) -> the attachments of that bill on the panel, each a map with "name" and "size". */
    public static Map<String, List<Map<String, Object>>> getAttachments(String formId, Object[] pkIds,
        String panelKey, boolean flag) {
        Set<String> pks = new HashSet<>();
        for (Object pk : pkIds) {
            pks.add(String.valueOf(pk));
        }
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        for (DynamicObject att : MemStore.query("bos_attachment", new QFilter("formid", "=", formId),
            new QFilter("panel", "=", panelKey))) {
            String pk = att.getString("pkid");
            if (pks.contains(pk)) {
                Map<String, Object> file = new HashMap<>();
                file.put("name", att.get("name"));
                file.put("size", att.get("size"));
                result.computeIfAbsent(pk, k -> new ArrayList<>()).add(file);
            }
        }
        return result;
    }
}
