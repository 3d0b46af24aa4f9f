/*
 * The overtime bills the cross-bill checks (time buckets, repeats, 24-hour totals) work on: the
 * operating bills, split by apply type, and the stored bills of the same employees around the
 * operating bills' duty dates. The stored bills are found the way OTApplyUtil's work conditions
 * describe them: bills of those employees with a by-span duty date (otdutydate) or a by-duration
 * date (otdate) in the window, in an in-progress status, not cancelled, and not one of the
 * operating bills. The window is the operating bills' earliest and latest duty dates widened by
 * QUERY_MARGIN_DAYS on each side. of() queries the store; ofWithPreload() takes the bills of each
 * employee from a batch preload instead and applies the same conditions to them in memory.
 */
package kd.wtc.wtom.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.constants.WTCBillConstans;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtom.business.batch.PreloadedContext;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * 加班单跨单校验的初始数据：流转中的单据及已存储的相关单据
 */
public class OTApplyBillInitData {

    private static final Log LOG = LogFactory.getLog(OTApplyBillInitData.class);

    private static final String OT_BILL_ENTITY = "wtom_overtimeapplybill";

    /**
     * Days added before the earliest and after the latest operating duty date. An overtime span of
     * up to 24 hours may belong to the day before or after the one it lies on, so bills a few days
     * away can still overlap or share a duty date.
     */
    private static final int QUERY_MARGIN_DAYS = 3;

    /**
     * The fields the consumers read from stored bills.
     */
    private static final String QUERY_FIELDS = "id,billno,employee,parent,billstatus,otapplytype,iscancel,"
            + "sdentry.id,sdentry.otstartdate,sdentry.otenddate,sdentry.otdutydate,sdentry.sdottype,"
            + "scentry.id,scentry.otdate,scentry.dutydate,scentry.otdtime,scentry.otdstarttime,"
            + "scentry.otdendtime,scentry.scottype";

    /**
     * Entry fields of the preloaded query rows (BatchOtDataPreloader), keyed there as
     * "entry.field".
     */
    private static final String[] PRELOAD_SD_FIELDS = {"otstartdate", "otenddate", "otdutydate", "sdottype",
        "cancelstatus"};

    private static final String[] PRELOAD_SC_FIELDS = {"otdate", "scottype", "otdstarttime", "otdendtime",
        "otdtime"};

    /**
     * 流转中的按时段申请单
     */
    private final List<DynamicObject> sdOperatingOtBillList = new ArrayList<>(10);

    /**
     * 流转中的按时长申请单
     */
    private final List<DynamicObject> scOperatingOtBillList = new ArrayList<>(10);

    /**
     * 已存储的按时段申请单
     */
    private DynamicObject[] sdFromDBOtBillArr = new DynamicObject[0];

    /**
     * 已存储的按时长申请单
     */
    private DynamicObject[] scFromDBOtBillArr = new DynamicObject[0];

    /**
     * 流转中单据的最小归属日
     */
    private final Date startDate;

    /**
     * 流转中单据的考勤档案
     */
    private final Set<Long> attFileBoIdSet = new HashSet<>(16);

    /**
     * 流转中单据的人员
     */
    private final Set<Long> employeeIds = new LinkedHashSet<>(16);

    private final List<DynamicObject> operatingBills;

    private final Date queryStartDate;

    private final Date queryEndDate;

    private OTApplyBillInitData(List<DynamicObject> operatingBills) {
        this.operatingBills = operatingBills;
        for (DynamicObject bill : operatingBills) {
            String otApplyType = bill.getString("otapplytype");
            if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
                sdOperatingOtBillList.add(bill);
            } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                scOperatingOtBillList.add(bill);
            }
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(bill, "attfile");
            if (attFileBoId > 0) {
                attFileBoIdSet.add(attFileBoId);
            }
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(bill, "employee");
            if (employeeId > 0) {
                employeeIds.add(employeeId);
            }
        }
        this.startDate = OTApplyUtil.getMinBelongDate(operatingBills, 0);
        this.queryStartDate = OTApplyUtil.getMinBelongDate(operatingBills, -QUERY_MARGIN_DAYS);
        this.queryEndDate = OTApplyUtil.getMaxBelongDate(operatingBills, QUERY_MARGIN_DAYS);
    }

    /**
     * 由流转中的单据初始化，已存储的单据从数据库查询
     *
     * @param operatingBills 流转中的加班单
     */
    public static OTApplyBillInitData of(List<DynamicObject> operatingBills) {
        OTApplyBillInitData initData = new OTApplyBillInitData(operatingBills);
        if (initData.canFindStoredBills()) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(OT_BILL_ENTITY);
            initData.sdFromDBOtBillArr = serviceHelper.query(QUERY_FIELDS, initData.getSdStoredBillFilters());
            initData.scFromDBOtBillArr = serviceHelper.query(QUERY_FIELDS, initData.getScStoredBillFilters());
        }
        LOG.info("OTApplyBillInitData.of operating sd:{} sc:{}, stored sd:{} sc:{}", initData.sdOperatingOtBillList.size(),
                initData.scOperatingOtBillList.size(), initData.sdFromDBOtBillArr.length, initData.scFromDBOtBillArr.length);
        return initData;
    }

    /**
     * 由流转中的单据初始化，已存储的单据取自批量预加载的数据
     *
     * @param operatingBills 流转中的加班单
     * @param ctx            批量预加载上下文
     */
    public static OTApplyBillInitData ofWithPreload(List<DynamicObject> operatingBills, PreloadedContext ctx) {
        OTApplyBillInitData initData = new OTApplyBillInitData(operatingBills);
        if (initData.canFindStoredBills()) {
            List<DynamicObject> storedBills = new ArrayList<>(10);
            for (Long employeeId : initData.employeeIds) {
                storedBills.addAll(toBills(ctx.getExistOtBills(employeeId)));
            }
            initData.sdFromDBOtBillArr = initData.filterStoredBills(storedBills, OtApplyTypeEnum.OT_SD, "otdutydate");
            initData.scFromDBOtBillArr = initData.filterStoredBills(storedBills, OtApplyTypeEnum.OT_SC, "otdate");
        }
        LOG.info("OTApplyBillInitData.ofWithPreload operating sd:{} sc:{}, stored sd:{} sc:{}",
                initData.sdOperatingOtBillList.size(), initData.scOperatingOtBillList.size(),
                initData.sdFromDBOtBillArr.length, initData.scFromDBOtBillArr.length);
        return initData;
    }

    public List<DynamicObject> getSdOperatingOtBillList() {
        return sdOperatingOtBillList;
    }

    public List<DynamicObject> getScOperatingOtBillList() {
        return scOperatingOtBillList;
    }

    public DynamicObject[] getSdFromDBOtBillArr() {
        return sdFromDBOtBillArr;
    }

    public DynamicObject[] getScFromDBOtBillArr() {
        return scFromDBOtBillArr;
    }

    /**
     * @return 流转中单据的最小归属日，没有归属日时为空
     */
    public Date getStartDate() {
        return startDate;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    /**
     * Stored bills are looked for only when there are employees and the operating bills have duty
     * dates to build the window from.
     */
    private boolean canFindStoredBills() {
        return !employeeIds.isEmpty() && queryStartDate != null && queryEndDate != null;
    }

    private QFilter[] getSdStoredBillFilters() {
        return OTApplyUtil.getQuerySdentryWorkCondition(employeeIds, queryStartDate, queryEndDate, operatingBills);
    }

    private QFilter[] getScStoredBillFilters() {
        return OTApplyUtil.getQueryScentryWorkCondition(employeeIds, queryStartDate, queryEndDate, operatingBills);
    }

    /**
     * Keeps the preloaded bills of one apply type that meet the work conditions: one entry row's
     * date field inside the window, status in progress, not an operating bill. The preload already
     * limits the employees. It does not load iscancel, so that condition cannot be applied here.
     */
    private DynamicObject[] filterStoredBills(List<DynamicObject> storedBills, OtApplyTypeEnum applyType,
                                              String windowDateField) {
        List<String> inProgressStatus = Lists.newArrayList(WTCBillConstans.AUDIT_IN_WAY_STATUS);
        Set<Long> operatingIds = new HashSet<>(operatingBills.size());
        for (DynamicObject operatingBill : operatingBills) {
            operatingIds.add(operatingBill.getLong("id"));
        }
        List<DynamicObject> result = new ArrayList<>(storedBills.size());
        for (DynamicObject storedBill : storedBills) {
            if (!applyType.getNum().equals(storedBill.getString("otapplytype"))
                    || !inProgressStatus.contains(storedBill.getString("billstatus"))
                    || operatingIds.contains(storedBill.getLong("id"))) {
                continue;
            }
            for (DynamicObject entry : storedBill.getDynamicObjectCollection(applyType.getCode())) {
                Date date = entry.getDate(windowDateField);
                if (date != null && date.compareTo(queryStartDate) >= 0 && date.compareTo(queryEndDate) <= 0) {
                    result.add(storedBill);
                    break;
                }
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * Turns preloaded query rows, one per entry row keyed "entry.field", back into bills with their
     * entry rows, in the order the bills first appear. A by-duration row's duty date is its otdate's
     * day, the same day the duty-date match gives such a row; the preload carries no billno, parent
     * or entry ids.
     */
    private static List<DynamicObject> toBills(List<DynamicObject> rows) {
        if (rows.isEmpty()) {
            return Collections.emptyList();
        }
        Map<Long, DynamicObject> bills = new LinkedHashMap<>(16);
        for (DynamicObject row : rows) {
            long billId = row.getLong("id");
            DynamicObject bill = bills.get(billId);
            if (bill == null) {
                bill = new DynamicObject(MetadataServiceHelper.getDataEntityType(OT_BILL_ENTITY));
                bill.set("id", billId);
                bill.set("employee", row.getLong("employee"));
                bill.set("billstatus", row.getString("billstatus"));
                bill.set("otapplytype", row.getString("otapplytype"));
                bills.put(billId, bill);
            }
            String otApplyType = row.getString("otapplytype");
            if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType)) {
                addEntryRow(bill, row, OtApplyTypeEnum.OT_SD.getCode(), PRELOAD_SD_FIELDS);
            } else if (OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                DynamicObject entry = addEntryRow(bill, row, OtApplyTypeEnum.OT_SC.getCode(), PRELOAD_SC_FIELDS);
                if (entry != null && entry.getDate("otdate") != null) {
                    entry.set("dutydate", WTCDateUtils.getDayStartTime(entry.getDate("otdate")));
                }
            }
        }
        return new ArrayList<>(bills.values());
    }

    /**
     * Adds the row's entry values to the bill as a new entry row. A query row of a bill without
     * rows of that entry carries no values and adds nothing.
     */
    private static DynamicObject addEntryRow(DynamicObject bill, DynamicObject row, String entryName, String[] fields) {
        boolean hasValue = false;
        for (String field : fields) {
            if (row.get(entryName + "." + field) != null) {
                hasValue = true;
                break;
            }
        }
        if (!hasValue) {
            return null;
        }
        DynamicObjectCollection entries = bill.getDynamicObjectCollection(entryName);
        DynamicObject entry = entries.addNew();
        for (String field : fields) {
            entry.set(field, row.get(entryName + "." + field));
        }
        return entry;
    }
}
