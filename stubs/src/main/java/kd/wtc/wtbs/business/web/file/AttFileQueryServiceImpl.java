// Stand-in for the platform's attendance-file query service: reads the attendance-file rows ("wtp_attfile", history rows by "boid") from the in-memory store.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * Filters on the files asked for and, when asked, on current rows only. The permission check and
 * the attendance status are the host's and not known here: neither filters out a row.
 */
public class AttFileQueryServiceImpl {

    public static final String ATT_FILE_ENTITY = "wtp_attfile";

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The attendance-file versions the param asks for (files, current or all versions, status).
     */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>(2);
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        DynamicObject[] rows = new HRBaseServiceHelper(ATT_FILE_ENTITY).query(param.getProperties(),
                filters.toArray(new QFilter[0]));
        List<DynamicObject> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            result.add(row);
        }
        return result;
    }
}
