// Stand-in for the platform's attendance-file query service; the host's attendance files are not in the store yet, so a query finds none.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The attendance-file versions the param asks for (files, current or all versions, status).
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return new ArrayList<>(0);
    }
}
