/*
 * Puts the host's data the overtime module reads into the in-memory store, one small helper per
 * kind of row (README, "Host data in the store"); each helper saves through HRBaseServiceHelper and
 * returns the id of what it saved. Base-data fields hold the stored object, as rows the platform
 * loads do. A history object (attendance file, plan, rule, base set, change set) is saved as its
 * current row (id = boid, iscurrentversion true) and one dated version over the same dates. It also
 * builds OT bills the way the platform hands them to the module, unsaved, and opens the platform's
 * forms and lists on them (in-memory views) as the form services get them.
 */
package kd.wtc.wtom.example;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.field.TimeEdit;
import kd.bos.id.ID;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public final class OtSampleData {

    public static final String EMPLOYEE = "hr_employee";
    public static final String JOB_DETAIL = "hr_jobdetail";
    public static final String ATT_FILE = "wtp_attfile";
    public static final String SHIFT = "wtbd_shift";
    public static final String ROSTER_DAY = "wts_rosterday";
    public static final String PLAN_ASSIGN = "wtp_attfileplan";
    public static final String OT_PLAN = "wtp_otplan";
    public static final String OT_RULE = "wtp_overworkrule";
    public static final String OT_BASE_SET = "wtp_otbaseset";
    public static final String OT_CHANGE_SET = "wtp_otchangeset";
    public static final String OT_TYPE = "wtbd_ottype";
    public static final String COMPEN_MODE = "wtbd_otcompenmode";
    public static final String FROZEN_PERIOD = "wtp_frozenperiod";
    public static final String SUSPEND_PERIOD = "wtp_suspendperiod";
    public static final String OT_BILL = "wtom_overtimeapplybill";
    public static final String LEAVE = "wtabm_vaapply";
    public static final String SIGN_CARD = "wtpm_signcard";
    public static final String PARAM = "wtc_param";
    public static final String BATCH_BILL = "wtom_batchotapply";
    public static final String BATCH_OT_INFO = "wtom_batchotinfo";
    public static final String DATA_LOCK = "bos_datalock";

    /**
     * The app the OT forms belong to.
     */
    public static final String APP_ID = "wtom";

    /**
     * Seconds in an hour, for shift segments given in seconds from the roster day's midnight.
     */
    public static final int HOUR = 3600;

    private OtSampleData() {
    }

    /**
     * The day "yyyy-MM-dd" at midnight.
     */
    public static Date day(String day) {
        return parse("yyyy-MM-dd", day);
    }

    /**
     * The time "yyyy-MM-dd HH:mm".
     */
    public static Date time(String time) {
        return parse("yyyy-MM-dd HH:mm", time);
    }

    public static long employee(String number, String name) {
        DynamicObject employee = newRow(EMPLOYEE);
        employee.set("number", number);
        employee.set("name", name);
        return save(employee);
    }

    /**
     * An attendance file of the employee valid from start to end, numbered and named as the
     * employee, with the employee's job over the same days; returns its id (the boid).
     */
    public static long attFile(long employeeId, Date start, Date end) {
        DynamicObject employee = load(EMPLOYEE, employeeId);
        DynamicObject attFile = newRow(ATT_FILE);
        attFile.set("employee", employee);
        attFile.set("number", employee == null ? null : employee.getString("number"));
        attFile.set("name", employee == null ? null : employee.getString("name"));
        attFile.set("textname", employee == null ? null : employee.getString("name"));
        long attFileBoId = saveHis(attFile, start, end);
        jobDetail(attFileBoId, start, end);
        return attFileBoId;
    }

    /**
     * A job detail of the file's employee from start to end.
     */
    public static long jobDetail(long attFileBoId, Date start, Date end) {
        DynamicObject jobDetail = newRow(JOB_DETAIL);
        jobDetail.set("attfile", load(ATT_FILE, attFileBoId));
        return save(withRange(jobDetail, start, end));
    }

    /**
     * Marks every row of the attendance file discarded.
     */
    public static void discardAttFile(long attFileBoId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ATT_FILE);
        DynamicObject[] rows = helper.query("", new QFilter[]{new QFilter("boid", "=", attFileBoId)});
        for (DynamicObject row : rows) {
            row.set("isdiscard", Boolean.TRUE);
        }
        helper.save(rows);
    }

    /**
     * A shift version; each segment is {work type code (OutWorkType: 1 work, 2 break, 3 OT), start
     * second, end second}, seconds from the roster day's midnight. shiftType is a ShiftType code.
     */
    public static long shift(String name, String shiftType, boolean off, int[]... segments) {
        DynamicObject shift = newRow(SHIFT);
        shift.set("name", name);
        shift.set("shifttype", shiftType);
        shift.set("isoff", off);
        shift.set("isoffnonplan", Boolean.FALSE);
        for (int[] segment : segments) {
            DynamicObject row = shift.getDynamicObjectCollection("shiftentry").addNew();
            row.set("worktype", String.valueOf(segment[0]));
            row.set("startsec", segment[1]);
            row.set("endsec", segment[2]);
        }
        return save(shift);
    }

    /**
     * The file's roster day on the day (at midnight), with its date attribute and the shift worked.
     */
    public static long rosterDay(long attFileBoId, Date day, DateAttribute dateAttribute, long shiftId) {
        DynamicObject rosterDay = newRow(ROSTER_DAY);
        rosterDay.set("attfile", load(ATT_FILE, attFileBoId));
        rosterDay.set("rosterdate", day);
        rosterDay.set("dateattribute", dateAttribute.getCode());
        rosterDay.set("shift", load(SHIFT, shiftId));
        return save(rosterDay);
    }

    /**
     * Rosters the file on a day shift (work 09:00-18:00) for the days from the first; returns the
     * shift's id.
     */
    public static long dayShiftRoster(long attFileBoId, Date first, int days) {
        long shiftId = shift("day", "1", false, new int[]{1, 9 * HOUR, 18 * HOUR});
        Calendar day = Calendar.getInstance();
        day.setTime(first);
        for (int index = 0; index < days; index++) {
            rosterDay(attFileBoId, day.getTime(), DateAttribute.WORKDAY, shiftId);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return shiftId;
    }

    /**
     * Rosters the file from 2024-03-01 to 2024-03-08: 03-02 and 03-03 off days on the rest shift,
     * the other days working days on the work shift.
     */
    public static void marchRoster(long attFileBoId, long workShiftId, long restShiftId) {
        for (int d = 1; d <= 8; d++) {
            boolean restDay = d == 2 || d == 3;
            rosterDay(attFileBoId, day("2024-03-0" + d), restDay ? DateAttribute.OFFDAY : DateAttribute.WORKDAY,
                    restDay ? restShiftId : workShiftId);
        }
    }

    public static long otType(String number, String name) {
        return baseData(OT_TYPE, number, name);
    }

    public static long compenMode(String number, String name) {
        return baseData(COMPEN_MODE, number, name);
    }

    /**
     * An OT base set valid from start to end, with the given fields as (key, value) pairs, e.g.
     * "isneedreason", true, "minotunit", "hour", "minotnum", 1. Its date-range condition is empty
     * ("{}") unless given.
     */
    public static long baseSet(Date start, Date end, Object... fieldsAndValues) {
        DynamicObject baseSet = newRow(OT_BASE_SET);
        baseSet.set("daterangecondition", "{}");
        return saveHis(withFields(baseSet, fieldsAndValues), start, end);
    }

    /**
     * An OT change set valid from start to end, with the given fields as (key, value) pairs.
     */
    public static long changeSet(Date start, Date end, Object... fieldsAndValues) {
        return saveHis(withFields(newRow(OT_CHANGE_SET), fieldsAndValues), start, end);
    }

    /**
     * An OT rule valid from start to end with one calculation row for the OT type, naming the base
     * set, the change set (0: none) and, in its one detail row, the compensation mode (0: none). The
     * row's conditions are empty (limitscope "", daterangecondition "{}").
     */
    public static long rule(Date start, Date end, long otTypeId, long baseSetId, long changeSetId, long compenModeId) {
        DynamicObject rule = newRow(OT_RULE);
        DynamicObject calRow = rule.getDynamicObjectCollection("overworkcalentry").addNew();
        calRow.set("ottype", load(OT_TYPE, otTypeId));
        calRow.set("otbaseset", load(OT_BASE_SET, baseSetId));
        calRow.set("otchangeset", load(OT_CHANGE_SET, changeSetId));
        calRow.set("limitscope", "");
        calRow.set("daterangecondition", "{}");
        calRow.set("isempchoice", Boolean.FALSE);
        if (compenModeId != 0L) {
            calRow.getDynamicObjectCollection("overworkcaldetail").addNew()
                    .set("otcompenmode", load(COMPEN_MODE, compenModeId));
        }
        return saveHis(rule, start, end);
    }

    /**
     * Adds to the stored rule (its current row and versions) a calculation row for the OT type with
     * the base set, no change set and no compensation mode, its conditions empty.
     */
    public static void ruleRow(long ruleId, long otTypeId, long baseSetId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(OT_RULE);
        DynamicObject[] versions = helper.query("", new QFilter[]{new QFilter("boid", "=", ruleId)});
        for (DynamicObject version : versions) {
            DynamicObject calRow = version.getDynamicObjectCollection("overworkcalentry").addNew();
            calRow.set("ottype", load(OT_TYPE, otTypeId));
            calRow.set("otbaseset", load(OT_BASE_SET, baseSetId));
            calRow.set("limitscope", "");
            calRow.set("daterangecondition", "{}");
            calRow.set("isempchoice", Boolean.FALSE);
        }
        helper.save(versions);
    }

    /**
     * An OT plan valid from start to end, naming the rule.
     */
    public static long plan(Date start, Date end, long ruleId) {
        DynamicObject plan = newRow(OT_PLAN);
        plan.set("overworkrule", load(OT_RULE, ruleId));
        return saveHis(plan, start, end);
    }

    /**
     * Gives the attendance file the OT plan from start to end (the plan assignment row).
     */
    public static long assignPlan(long attFileBoId, long planId, Date start, Date end) {
        DynamicObject assign = newRow(PLAN_ASSIGN);
        assign.set("attfile", load(ATT_FILE, attFileBoId));
        assign.set("otplan", load(OT_PLAN, planId));
        return save(withRange(assign, start, end));
    }

    /**
     * The chain an attendance file needs to find its OT rule: a rule with one calculation row for
     * the type and base set, a plan naming it, and the plan given to the file; all from start to
     * end. Returns the plan's id.
     */
    public static long otPlan(long attFileBoId, Date start, Date end, long otTypeId, long baseSetId) {
        long planId = plan(start, end, rule(start, end, otTypeId, baseSetId, 0L, 0L));
        assignPlan(attFileBoId, planId, start, end);
        return planId;
    }

    public static long frozenPeriod(long attFileBoId, Date start, Date end) {
        return period(FROZEN_PERIOD, attFileBoId, start, end);
    }

    public static long suspendPeriod(long attFileBoId, Date start, Date end) {
        return period(SUSPEND_PERIOD, attFileBoId, start, end);
    }

    /**
     * Leave of the file's employee from start to end (times), all of it counted as leave seconds.
     */
    public static long leave(long attFileBoId, long employeeId, String billNo, Date start, Date end) {
        DynamicObject leave = newRow(LEAVE);
        leave.set("billno", billNo);
        leave.set("attfile", load(ATT_FILE, attFileBoId));
        leave.set("employee", load(EMPLOYEE, employeeId));
        leave.set("starttime", start);
        leave.set("endtime", end);
        leave.set("vatimesec", (end.getTime() - start.getTime()) / 1000);
        return save(leave);
    }

    /**
     * A new, unsaved OT bill (with its id) of the file and employee, of the apply type, made out
     * by someone else for the employee, with the header's other fields as a new bill has them.
     */
    public static DynamicObject bill(long attFileBoId, long employeeId, OtApplyTypeEnum applyType) {
        DynamicObject bill = newRow(OT_BILL);
        bill.set("id", ID.genLongId());
        bill.set("attfile", load(ATT_FILE, attFileBoId));
        bill.set("attfilebasef7", load(ATT_FILE, attFileBoId));
        bill.set("employee", load(EMPLOYEE, employeeId));
        bill.set("otapplytype", applyType.getNum());
        bill.set("applytyperadio", BillApplyTypeEnum.OTHER.getCode());
        bill.set("ischange", Boolean.FALSE);
        bill.set("isnewbill", Boolean.TRUE);
        bill.set("originalid", 0L);
        bill.set("parent", 0L);
        bill.set("iscancel", Boolean.FALSE);
        return bill;
    }

    /**
     * Adds a by-time-span row (sdentry) to the bill.
     */
    public static DynamicObject addSdRow(DynamicObject bill, Date start, Date end, long otTypeId) {
        DynamicObject row = bill.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode()).addNew();
        row.set("id", ID.genLongId());
        row.set("otstartdate", start);
        row.set("otenddate", end);
        row.set("sdottype", load(OT_TYPE, otTypeId));
        return row;
    }

    /**
     * Adds a by-duration row (scentry) to the bill: seconds of OT on the day.
     */
    public static DynamicObject addScRow(DynamicObject bill, Date otDate, int seconds, long otTypeId) {
        DynamicObject row = bill.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode()).addNew();
        row.set("id", ID.genLongId());
        row.set("otdate", otDate);
        row.set("otdtime", seconds);
        row.set("scottype", load(OT_TYPE, otTypeId));
        return row;
    }

    /**
     * A base-data row, enabled ("enable" "1") as the host's usable base data is.
     */
    private static long baseData(String entity, String number, String name) {
        DynamicObject row = newRow(entity);
        row.set("number", number);
        row.set("name", name);
        row.set("enable", "1");
        return save(row);
    }

    private static long period(String entity, long attFileBoId, Date start, Date end) {
        DynamicObject period = newRow(entity);
        period.set("attfile", load(ATT_FILE, attFileBoId));
        return save(withRange(period, start, end));
    }

    private static DynamicObject withFields(DynamicObject row, Object... fieldsAndValues) {
        for (int index = 0; index + 1 < fieldsAndValues.length; index += 2) {
            row.set((String) fieldsAndValues[index], fieldsAndValues[index + 1]);
        }
        return row;
    }

    private static DynamicObject withRange(DynamicObject row, Date start, Date end) {
        row.set("startdate", start);
        row.set("enddate", end);
        return row;
    }

    /**
     * Saves the history object's current row (id = boid) and one dated version with the same data.
     */
    private static long saveHis(DynamicObject current, Date start, Date end) {
        long boId = ID.genLongId();
        current.set("id", boId);
        current.set("boid", boId);
        withRange(current, start, end);
        DynamicObject version = current.copy();
        version.set("id", ID.genLongId());
        version.set("iscurrentversion", Boolean.FALSE);
        current.set("iscurrentversion", Boolean.TRUE);
        save(version);
        return save(current);
    }

    private static DynamicObject newRow(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    private static long save(DynamicObject row) {
        new HRBaseServiceHelper(row.getDataEntityType().getName()).save(new DynamicObject[]{row});
        return row.getLong("id");
    }

    /**
     * The stored row, as a base-data field holds it; null for 0 or a row not stored.
     */
    private static DynamicObject load(String entity, long id) {
        return id == 0L ? null : new HRBaseServiceHelper(entity).loadSingle(id);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    /**
     * A bill as stored after its checks (not cancelled, duty dates and SC times placed) on one day
     * "yyyy-MM-dd", one row per start/end pair "HH:mm"; not yet saved.
     */
    public static DynamicObject storedBill(long attFileId, long employeeId, String status, OtApplyTypeEnum type,
            String day, String... startEnds) {
        DynamicObject bill = bill(attFileId, employeeId, type);
        bill.set("billstatus", status);
        bill.set("iscancel", Boolean.FALSE);
        bill.set("startdate", day(day));
        bill.set("enddate", day(day));
        for (int i = 0; i + 1 < startEnds.length; i += 2) {
            Date start = time(day + " " + startEnds[i]);
            Date end = time(day + " " + startEnds[i + 1]);
            if (type == OtApplyTypeEnum.OT_SD) {
                DynamicObject row = addSdRow(bill, start, end, 0L);
                row.set("otdutydate", day(day));
                row.set("cancelstatus", Boolean.FALSE);
            } else {
                DynamicObject row = addScRow(bill, day(day), (int) ((end.getTime() - start.getTime()) / 1000), 0L);
                row.set("dutydate", day(day));
                row.set("otdstarttime", start);
                row.set("otdendtime", end);
            }
        }
        return bill;
    }

    /**
     * Makes the user (a "bos_user" id) the employee's own user ("user" on the employee).
     */
    public static void employeeUser(long employeeId, long userId) {
        DynamicObject employee = load(EMPLOYEE, employeeId);
        employee.set("user", userId);
        save(employee);
    }

    /**
     * A sign-card point (a punch) of the employee at the time.
     */
    public static long signPoint(long employeeId, Date point) {
        DynamicObject signCard = newRow(SIGN_CARD);
        signCard.set("employee", load(EMPLOYEE, employeeId));
        signCard.set("signpoint", point);
        return save(signCard);
    }

    /**
     * A system parameter (WTCParam) of the key.
     */
    public static long param(String key, Object value) {
        DynamicObject param = newRow(PARAM);
        param.set("key", key);
        param.set("value", value);
        return save(param);
    }

    /**
     * A change set valid from start to end that lets a change pick the OT types (its entry rows).
     */
    public static long changeSetOfTypes(Date start, Date end, long... otTypeIds) {
        DynamicObject changeSet = newRow(OT_CHANGE_SET);
        changeSet.set("ischangetype", Boolean.TRUE);
        for (long otTypeId : otTypeIds) {
            changeSet.getDynamicObjectCollection("entryentity").addNew().set("ottype", load(OT_TYPE, otTypeId));
        }
        return saveHis(changeSet, start, end);
    }

    /**
     * A new, unsaved change bill on the form (e.g. "wtom_otbillchange") of the stored parent bill, as
     * the platform opens one: the parent's header and rows (new ids), "parent" naming it, status A.
     */
    public static DynamicObject changeBill(DynamicObject parent, String formId) {
        DynamicObject change = newRow(formId);
        for (Map.Entry<String, Object> value : parent.copy().getValueMap().entrySet()) {
            if (!(value.getValue() instanceof DynamicObjectCollection)) {
                change.set(value.getKey(), value.getValue());
                continue;
            }
            DynamicObjectCollection rows = change.getDynamicObjectCollection(value.getKey());
            for (DynamicObject parentRow : (DynamicObjectCollection) value.getValue()) {
                DynamicObject row = rows.addNew();
                for (Map.Entry<String, Object> field : parentRow.getValueMap().entrySet()) {
                    row.set(field.getKey(), field.getValue());
                }
                row.set("id", ID.genLongId());
            }
        }
        change.set("id", ID.genLongId());
        change.set("parent", parent.getLong("id"));
        change.set("ischange", Boolean.TRUE);
        change.set("billstatus", "A");
        return change;
    }

    /**
     * The form (e.g. "wtom_overtimeapplybill") open on the bill in the desktop client: a bill view
     * over a model of the bill, with the grids of its two entries.
     */
    public static BillView billView(String formId, DynamicObject bill) {
        BillView view = new BillView(showParameter(formId), new FormDataModel(bill));
        view.addControl(new EntryGrid(OtApplyTypeEnum.OT_SD.getCode()));
        view.addControl(new EntryGrid(OtApplyTypeEnum.OT_SC.getCode()));
        return view;
    }

    /**
     * The form open on the bill in the mobile client: a mobile bill view with the card entries of
     * its two entries.
     */
    public static MobileBillView mobileBillView(String formId, DynamicObject bill) {
        MobileBillView view = new MobileBillView(showParameter(formId), new FormDataModel(bill));
        view.addControl(new CardEntry(OtApplyTypeEnum.OT_SD.getCode()));
        view.addControl(new CardEntry(OtApplyTypeEnum.OT_SC.getCode()));
        return view;
    }

    /**
     * A new, empty, unsaved bill of the form (e.g. the mobile OT apply form "wtom_otbillself_m"), with
     * its id, as the form opens on a new bill.
     */
    public static DynamicObject newBill(String formId) {
        DynamicObject bill = newRow(formId);
        bill.set("id", ID.genLongId());
        return bill;
    }

    /**
     * The mobile OT apply form open on the bill: its card entries, the selected-dates and total-time
     * labels, the rows' OT duration field and the attachment panel.
     */
    public static MobileBillView mobileApplyView(String formId, DynamicObject bill) {
        MobileBillView view = mobileBillView(formId, bill);
        view.addControl(new Label("selectedoverdate"));
        view.addControl(new Label("totaltime"));
        view.addControl(new TimeEdit("otdtime"));
        view.addControl(new AttachmentPanel("attachmentpanel"));
        return view;
    }

    /**
     * The mobile change form (e.g. "wtom_otbillchange_m") open on the change bill: its card entries
     * and the labels of apply type, total time, title, type-change tip and header.
     */
    public static MobileBillView mobileChangeView(String formId, DynamicObject change) {
        MobileBillView view = mobileBillView(formId, change);
        for (String label : new String[]{"otapplytype", "totaltime", "billtitle", "optypechangetips", "billheader"}) {
            view.addControl(new Label(label));
        }
        return view;
    }

    /**
     * The edit lock ("modify") the user (a "bos_user" id) holds on the object of the entity.
     */
    public static long dataLock(String entityKey, long objectId, long userId) {
        DynamicObject lock = newRow(DATA_LOCK);
        lock.set("objectid", String.valueOf(objectId));
        lock.set("operationkey", "modify");
        lock.set("entitykey", entityKey);
        lock.set("user", userId);
        return save(lock);
    }

    /**
     * The list of the bill form's bills.
     */
    public static ListView listView(String billFormId) {
        return new ListView(showParameter(billFormId + "_list"), billFormId);
    }

    /**
     * One person per name (numbered E1, E2, ...) with an attendance file from start to end, rostered
     * on a day shift for the days from the first, and given the OT plan over the file's days;
     * returns their files.
     */
    public static long[] people(Date start, Date end, long planId, Date firstRosterDay, int rosterDays,
            String... names) {
        long[] files = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = attFile(employee("E" + (i + 1), names[i]), start, end);
            dayShiftRoster(files[i], firstRosterDay, rosterDays);
            assignPlan(files[i], planId, start, end);
        }
        return files;
    }

    /**
     * A new, unsaved batch OT bill ("wtom_batchotapply", status A, not a change) without rows.
     */
    public static DynamicObject batchBill(String billNo) {
        DynamicObject batch = newRow(BATCH_BILL);
        batch.set("id", ID.genLongId());
        batch.set("billno", billNo);
        batch.set("billstatus", "A");
        batch.set("ischangebill", Boolean.FALSE);
        batch.set("parent", 0L);
        return batch;
    }

    /**
     * Adds a by-time-span row of the attendance file to the batch bill, as the form holds it once
     * filled: the file, its employee, the span and OT type on the row and on its one sub-entry row,
     * the duration in seconds and as text.
     */
    public static DynamicObject addBatchRow(DynamicObject batch, long attFileBoId, Date start, Date end,
            long otTypeId) {
        DynamicObject attFile = load(ATT_FILE, attFileBoId);
        int seconds = (int) ((end.getTime() - start.getTime()) / 1000);
        String text = OTBillHelper.getTimeBySec(seconds);
        DynamicObject row = batch.getDynamicObjectCollection("entryentity").addNew();
        row.set("id", ID.genLongId());
        row.set("attfilebasef7", attFile);
        row.set("attfile", attFile);
        row.set("employee", attFile == null ? null : attFile.get("employee"));
        row.set("otapplytype", OtApplyTypeEnum.OT_SD.getNum());
        row.set("iscancel", Boolean.FALSE);
        row.set("startdate", start);
        row.set("enddate", end);
        row.getDynamicObjectCollection("overworktypes").addNew().set("fbasedataid", load(OT_TYPE, otTypeId));
        row.set("applytime", seconds);
        row.set("applytimetxt", text);
        DynamicObject sub = row.getDynamicObjectCollection("subentryentity").addNew();
        sub.set("id", ID.genLongId());
        sub.set("otstartdate", start);
        sub.set("otenddate", end);
        sub.set("sdottype", load(OT_TYPE, otTypeId));
        sub.set("intottime", seconds);
        sub.set("ottime", text);
        return row;
    }

    /**
     * The batch bill's OT info sub-form ("wtom_batchotinfo") filled in: one span and OT type for the
     * people of the attendance files, by time span.
     */
    public static DynamicObject batchOtInfo(Date start, Date end, long otTypeId, long... attFileBoIds) {
        DynamicObject info = newRow(BATCH_OT_INFO);
        info.set("otapplytype", OtApplyTypeEnum.OT_SD.getNum());
        info.set("ottype", load(OT_TYPE, otTypeId));
        info.set("starttime", start);
        info.set("endtime", end);
        info.set("ischangebill", Boolean.FALSE);
        for (long attFileBoId : attFileBoIds) {
            DynamicObject attFile = load(ATT_FILE, attFileBoId);
            DynamicObject row = info.getDynamicObjectCollection("entryentity").addNew();
            row.set("attfilebasef7", attFile);
            row.set("attfile", attFile);
            row.set("employee", attFile == null ? null : attFile.get("employee"));
        }
        return info;
    }

    /**
     * The batch OT form open on the batch bill: a bill view over a model of it, with its rows' grid
     * and the two summary labels (people, hours).
     */
    public static BillView batchBillView(DynamicObject batch) {
        BillView view = new BillView(showParameter(BATCH_BILL), new FormDataModel(batch));
        view.addControl(new EntryGrid("entryentity"));
        view.addControl(new Label("labelsumperson"));
        view.addControl(new Label("labelsumtime"));
        return view;
    }

    private static FormShowParameter showParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(APP_ID);
        return parameter;
    }
}
