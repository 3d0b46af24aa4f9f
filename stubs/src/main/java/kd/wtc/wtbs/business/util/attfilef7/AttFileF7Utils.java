// Stand-in for the base services' AttFileF7Utils: maps attendance-file version ids to their file (bo) ids; answers plainly for now (no attendance-file store is read yet): no ids.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.List;

public class AttFileF7Utils {

    public static List<Long> batchQueryAttFileBoidByVid(List<Long> attFileVids) {
        return new ArrayList<>();
    }
}
