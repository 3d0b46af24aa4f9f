// Stand-in for the base services' AttFileF7Utils: maps attendance-file version ids to their file (bo) ids, read from the store ("wtp_attfile" rows' "boid"), in the order asked; an id not stored gives none.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;

public class AttFileF7Utils {

    public static List<Long> batchQueryAttFileBoidByVid(List<Long> attFileVids) {
        List<Long> boIds = new ArrayList<>(attFileVids.size());
        for (Long vid : attFileVids) {
            DynamicObject version = vid == null ? null : MemStore.get(AttFileQueryServiceImpl.ATT_FILE_ENTITY, vid);
            if (version != null) {
                boIds.add(version.getLong("boid"));
            }
        }
        return boIds;
    }
}
