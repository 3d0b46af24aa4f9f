// Stand-in for the base services' BillUnifyService: the current user's employee is the "hr_employee" row whose "user" is the current user; a row is locked on the form while its cancel field (on the row, or the bill's own) is set; the user's attendance-file versions the form may pick are the latest version of each of the employee's files (the form's rights on the field are the host's and not checked).
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;

public class BillUnifyService {

    public static final String EMPLOYEE_ENTITY = "hr_employee";

    /** The current user's employee (bo id): the employee whose "user" is the current user; null when none. */
    public static Long getEmployeeBoId(IFormView view) {
        List<DynamicObject> employees = MemStore.query(EMPLOYEE_ENTITY,
                new QFilter("user.id", "=", RequestContext.get().getCurrUserId()));
        return employees.isEmpty() ? null : employees.get(0).getLong("id");
    }

    /**
     * The employee's attendance files, each by the id of its latest version (the dated version
     * starting last, else the current row), files in the order stored; none without an employee.
     */
    public static List<Long> getCurrUserAttFileTop1Ver(Long employeeId, String appId, String entityId, String field) {
        List<Long> versionIds = new ArrayList<>();
        if (employeeId == null) {
            return versionIds;
        }
        Set<Long> boIds = new LinkedHashSet<>();
        for (DynamicObject row : MemStore.query(AttFileQueryServiceImpl.ATT_FILE_ENTITY,
                new QFilter("employee.id", "=", employeeId))) {
            boIds.add(row.getLong("boid"));
        }
        Map<Long, List<DynamicObject>> versions = BillAttFileService.getInstance().getAllAttFileVersion(boIds);
        for (Long boId : boIds) {
            List<DynamicObject> fileVersions = versions.get(boId);
            versionIds.add(fileVersions.get(fileVersions.size() - 1).getLong("id"));
        }
        return versionIds;
    }

    /**
     * Locks the row's fields (all but the cancel field) while the cancel field read through the
     * model on that row (the row's own field, or the bill's when the entry has none) is set,
     * unlocks them otherwise.
     */
    public static void setBillEntryStatus(IFormView view, String entryKey, String cancelField, int row) {
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        if (rows == null || row < 0 || row >= rows.size()) {
            return;
        }
        DynamicObject rowDy = rows.get(row);
        Object cancelValue = model.getProperty(cancelField) == null ? null : model.getValue(cancelField, row);
        boolean cancel = Boolean.TRUE.equals(cancelValue) || "1".equals(String.valueOf(cancelValue))
                || "true".equalsIgnoreCase(String.valueOf(cancelValue));
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty property : rowDy.getDataEntityType().getProperties()) {
            if (!property.getName().equals(cancelField)) {
                keys.add(property.getName());
            }
        }
        view.setEnable(!cancel, row, keys.toArray(new String[0]));
    }

    /** Whether one of the bills' attendance files belongs to the current user's employee. */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills, IFormView view) {
        Long employeeId = getEmployeeBoId(view);
        if (employeeId == null || bills == null) {
            return false;
        }
        for (DynamicObject bill : bills) {
            DynamicObject attFile = bill == null ? null
                    : MemStore.get(AttFileQueryServiceImpl.ATT_FILE_ENTITY, WTCDynamicObjectUtils.getBaseDataId(bill, "attfile"));
            if (attFile != null && WTCDynamicObjectUtils.getBaseDataId(attFile, "employee") == employeeId) {
                return true;
            }
        }
        return false;
    }
}
