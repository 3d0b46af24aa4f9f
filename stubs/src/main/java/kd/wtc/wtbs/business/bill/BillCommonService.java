// Stand-in for the base services' BillCommonService: field copying, emptiness, cancel flags, parent checks, base-data loading and discarded attendance files ("isdiscard" on "wtp_attfile" rows) work on the objects and the in-memory store; whether list operations check bill types is the system parameter "checkbillbustypeonop" (default false); the lookups that need the host's operation configuration (work-experience warnings, form extension fields) answer plainly: false, none.
package kd.wtc.wtbs.business.bill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;
import kd.sdk.wtc.wtbs.business.bill.BillUnifyResult;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class BillCommonService {

    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app whose rights the form checks: the form's check-right app, else its app. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        String appId = parameter.getCheckRightAppId();
        return appId == null || appId.isEmpty() ? parameter.getAppId() : appId;
    }

    /** The extension fields added to the form; the forms here have none. */
    public List<String> getExtFields(IFormView view) {
        return new ArrayList<>();
    }

    /** Whether the row is cancelled (its "cancelstatus" is set). */
    public boolean checkEntryCancelStatus(DynamicObject row) {
        return row != null && row.getBoolean("cancelstatus");
    }

    /** Discarded attendance files among the given ones (a row of the file marked "isdiscard"), id -> file number. */
    public Map<Long, String> getAttFileBoDyList(Set<Long> attFileBoIds) {
        Map<Long, String> result = new HashMap<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return result;
        }
        for (DynamicObject attFile : MemStore.query(AttFileQueryServiceImpl.ATT_FILE_ENTITY,
                new QFilter("boid", "in", attFileBoIds), new QFilter("isdiscard", "=", Boolean.TRUE))) {
            result.put(attFile.getLong("boid"), attFile.getString("number"));
        }
        return result;
    }

    /**
     * Whether the operation also checks work-experience warnings: the host's operation
     * configuration, here the system parameter "needcheckworkexp.<opKey>" ("true"), else not.
     */
    public boolean needCheckWorkExp(List<DynamicObject> bills, String opKey) {
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("needcheckworkexp." + opKey, Boolean.FALSE);
    }

    /** Whether list operations check who may act on whose bill: the system parameter "checkbillbustypeonop", else not. */
    public boolean isCheckBillBusTypeOnOp() {
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("checkbillbustypeonop", Boolean.FALSE);
    }

    /** The stored objects of the entity with the given ids, by id; ids not stored are left out. */
    public Map<Long, DynamicObject> getDyById(Set<Long> ids, String entityNumber) {
        Map<Long, DynamicObject> result = new HashMap<>();
        if (ids == null) {
            return result;
        }
        for (Long id : ids) {
            DynamicObject dy = id == null ? null : MemStore.get(entityNumber, id);
            if (dy != null) {
                result.put(id, dy);
            }
        }
        return result;
    }

    /** Copies the named header fields, and the named fields of the entry row by row (same index), from src to dst. */
    public void synVal(DynamicObject src, DynamicObject dst, Set<String> headFields, Set<String> entryFields,
            String entryKey) {
        for (String field : headFields) {
            dst.set(field, src.get(field));
        }
        DynamicObjectCollection srcRows = src.getDynamicObjectCollection(entryKey);
        DynamicObjectCollection dstRows = dst.getDynamicObjectCollection(entryKey);
        for (int i = 0; i < srcRows.size() && i < dstRows.size(); i++) {
            for (String field : entryFields) {
                dstRows.get(i).set(field, srcRows.get(i).get(field));
            }
        }
    }

    /** Completes the failure details of the other rows of failed results; the results are left as they are here. */
    public void supplementOtherEntryFail(List<BillUnifyResult> results, String entryKey) {
    }

    /**
     * Replaces each bill's attendance file id by the stored file (null when not stored), where the
     * bill's metadata names the file entity, and fills an empty employee from the file.
     */
    public void initAttFileDyByAttFileBoId(List<DynamicObject> bills) {
        for (DynamicObject bill : bills) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            String entity = baseEntityOf(bill, "attfile");
            if (attFileBoId == 0L || entity == null) {
                continue;
            }
            DynamicObject attFile = MemStore.get(entity, attFileBoId);
            bill.set("attfile", attFile);
            if (attFile != null && WTCDynamicObjectUtils.getBaseDataId(bill, "employee") == 0L
                    && WTCDynamicObjectUtils.getBaseDataId(attFile, "employee") != 0L) {
                bill.set("employee", attFile.get("employee"));
            }
        }
    }

    /** Replaces the field's id on every row of the entry by the stored object of the entity (null when not stored). */
    public void initEntryBaseData(List<DynamicObject> bills, String entryKey, String field, String entityNumber) {
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
                long id = WTCDynamicObjectUtils.getBaseDataId(row, field);
                if (id != 0L) {
                    row.set(field, MemStore.get(entityNumber, id));
                }
            }
        }
    }

    /**
     * The parent bills (same entity, by the parent field's id), by id. A cancelling bill whose
     * entries are empty takes its parent's rows (marked cancelled when an entry cancel field is named).
     */
    public Map<Long, DynamicObject> synDyByParent(List<DynamicObject> bills, List<String> entryKeys, String parentField,
            String entryCancelKey, String cancelKey) {
        Map<Long, DynamicObject> parents = new HashMap<>();
        for (DynamicObject bill : bills) {
            long parentId = WTCDynamicObjectUtils.getBaseDataId(bill, parentField);
            if (parentId == 0L) {
                continue;
            }
            DynamicObject parent = parents.get(parentId);
            if (parent == null) {
                parent = MemStore.get(bill.getDataEntityType().getName(), parentId);
            }
            if (parent == null) {
                continue;
            }
            parents.put(parentId, parent);
            if (!bill.getBoolean(cancelKey)) {
                continue;
            }
            for (String entryKey : entryKeys) {
                DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
                if (!rows.isEmpty()) {
                    continue;
                }
                for (DynamicObject parentRow : parent.getDynamicObjectCollection(entryKey)) {
                    DynamicObject row = parentRow.copy();
                    if (entryCancelKey != null && !entryCancelKey.isEmpty()) {
                        row.set(entryCancelKey, Boolean.TRUE);
                    }
                    rows.add(row);
                }
            }
        }
        return parents;
    }

    /** A change bill needs its parent, on the same attendance file; other bills pass. */
    public boolean checkCancelParentBoId(DynamicObject bill, DynamicObject parent) {
        if (!bill.getBoolean("ischange")) {
            return true;
        }
        return parent != null && WTCDynamicObjectUtils.getBaseDataId(bill, "attfile")
                == WTCDynamicObjectUtils.getBaseDataId(parent, "attfile");
    }

    /** The field's display name (its key when it has none) when the field is empty, else "". */
    public String emptyProp(DynamicObject dy, String field) {
        if (!isEmptyValue(dy.get(field))) {
            return "";
        }
        IDataEntityProperty property = dy.getDataEntityType().getProperty(field);
        String name = property == null || property.getDisplayName() == null ? null
                : property.getDisplayName().getLocaleValue();
        return name == null || name.isEmpty() ? field : name;
    }

    /** Empty: null, a blank text, zero, an object without id, an empty collection. */
    private static boolean isEmptyValue(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id") == 0L;
        }
        return value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    private static String baseEntityOf(DynamicObject dy, String field) {
        IDataEntityProperty property = dy.getDataEntityType().getProperty(field);
        return property instanceof DynamicProperty ? ((DynamicProperty) property).getBaseEntityId() : null;
    }
}
