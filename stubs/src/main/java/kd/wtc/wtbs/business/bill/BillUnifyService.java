// Stand-in for the base services' BillUnifyService: a cancelled row is locked on the form; the current user's employee and attendance-file lookups answer plainly for now (no user/file store is read yet): no employee, no file.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;

public class BillUnifyService {

    /** The current user's employee (bo id); none for now. */
    public static Long getEmployeeBoId(IFormView view) {
        return null;
    }

    /** The latest attendance-file versions of the employee the user may pick for the form field; none for now. */
    public static List<Long> getCurrUserAttFileTop1Ver(Long employeeId, String appId, String entityId, String field) {
        return new ArrayList<>();
    }

    /** Locks the row's fields (all but the cancel field) when its cancel field is set, unlocks them otherwise. */
    public static void setBillEntryStatus(IFormView view, String entryKey, String cancelField, int row) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        if (rows == null || row < 0 || row >= rows.size()) {
            return;
        }
        DynamicObject rowDy = rows.get(row);
        boolean cancel = rowDy.getBoolean(cancelField);
        List<String> keys = new ArrayList<>();
        for (IDataEntityProperty property : rowDy.getDataEntityType().getProperties()) {
            if (!property.getName().equals(cancelField)) {
                keys.add(property.getName());
            }
        }
        view.setEnable(!cancel, row, keys.toArray(new String[0]));
    }

    /** Whether one of the bills' attendance files is the current user's own; none is, for now. */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills, IFormView view) {
        return false;
    }
}
