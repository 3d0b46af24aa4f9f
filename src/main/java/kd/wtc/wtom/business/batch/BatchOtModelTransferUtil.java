/*
 * Builds unsaved overtime apply bill objects from batch overtime data. transferToOtApply copies
 * one shared time slot and type onto a new bill for each person in the info form.
 * transferBatchOtEntryToOtApply rebuilds bills, with all their detail rows, from selected rows of
 * a batch bill. transferSingleEntryToOtApply makes one fresh bill from a single person row. All
 * three create objects from the bill entity type, which is loaded once per class, and two of them
 * share fillSdEntryCommonFields for detail-row fields.
 */
package kd.wtc.wtom.business.batch;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.common.constants.batch.BatchOtInfoConstants;

/**
 *
 * <p> 批量加班实体模型转换工具类 </p>
 */
public class BatchOtModelTransferUtil implements BatchOtInfoConstants {

    private static final Log LOG = LogFactory.getLog(BatchOtModelTransferUtil.class);
    private static final String FIELD_ISCHANGE = "ischange";
    private static final int FIRST_SEQ = 1;

    /**
     * Declared volatile so that the double-checked locking below publishes the reference
     * correctly: once another thread sees it as non-null, it also sees a fully set value.
     */
    private static volatile MainEntityType cachedBillMET;

    /**
     * Loads the bill entity type on first use and reuses it afterwards. The second null check
     * inside the lock stops two threads that both saw null from loading it twice.
     */
    private static MainEntityType getCachedBillMET() {
        if (cachedBillMET == null) {
            synchronized (BatchOtModelTransferUtil.class) {
                if (cachedBillMET == null) {
                    cachedBillMET = MetadataServiceHelper.getDataEntityType("wtom_overtimeapplybill");
                }
            }
        }
        return cachedBillMET;
    }

    /**
     * 【批量加班】加班信息的申请确定处理
     * 转换为加班申请单据实体（未保存）
     *
     * @param batchOtInfo 【批量加班】加班信息
     * @return 加班申请单据实体
     */
    public static List<DynamicObject> transferToOtApply(DynamicObject batchOtInfo) {
        //梳理分录entryId
        BatchBillCommonHelper.fillEntryId(batchOtInfo);
        LOG.info("【批量加班】【加班信息】【确定】分录转换为加班单据DYN开始。");
        Date startTime = batchOtInfo.getDate("starttime");
        Date endTime = batchOtInfo.getDate("endtime");
        Object otApplyType = batchOtInfo.get("otapplytype");
        boolean isChangeBill = batchOtInfo.getBoolean("ischangebill");
        boolean isFromDB = batchOtInfo.getBoolean("isfromdb");
        long parentId = batchOtInfo.getLong("parentid");
        DynamicObjectCollection attFileEntries = batchOtInfo.getDynamicObjectCollection("entryentity");
        List<DynamicObject> dynList = WTCCollections.modifiableList();
        MainEntityType billMET = getCachedBillMET();
        // One call reserves a detail-row ID for each person, and ids[index] pairs each detail row
        // with its person. The bill ID itself reuses the person row's ID, so detail IDs must come
        // from this separate pool.
        long[] ids = ID.genLongIds(attFileEntries.size());
        for (int index = 0; index < attFileEntries.size(); index++) {
            DynamicObject attFileEntry = attFileEntries.get(index);
            DynamicObject attFileDyn = attFileEntry.getDynamicObject("attfilebasef7");
            DynamicObject billDyn = new DynamicObject(billMET);
            // The bill is marked as loaded from the database exactly when the form's isfromdb flag
            // is set.
            billDyn.getDataEntityState().setFromDatabase(isFromDB);
            //单据ID，使用分录Id
            billDyn.set("id", attFileEntry.get("id"));
            billDyn.set("billstatus", "A");
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
            billDyn.set("employee", attFileEntry.get("employee"));
            billDyn.set("attfile", attFileEntry.get("attfile"));
            billDyn.set("attfilebasef7", attFileDyn);
            billDyn.set("org", batchOtInfo.getDynamicObject("org"));
            billDyn.set(FIELD_ISCHANGE, isChangeBill);
            billDyn.set("parent", parentId);
            billDyn.set("billstyle", BillOpenStyleEnum.SINGLE.getCode());
            //日期从加班信息中获取（包含时间）
            billDyn.set("startdate", startTime);
            billDyn.set("enddate", endTime);
            //加班类型
            billDyn.set("otapplytype", otApplyType);
            // The same duration value is written to vatime here and to intottime on the detail row
            // in createBillEntryDyn.
            int intOtTime = OTBillHelper.getIntSdTime(startTime, endTime);
            billDyn.set("vatime", intOtTime);
            createBillEntryDyn(billDyn,batchOtInfo,ids[index]);
            dynList.add(billDyn);
        }
        return dynList;
    }

    /**
     * Adds exactly one detail row to the bill's sdentry, taking the form's start, end, overtime
     * type and compensation type, and using the pre-generated ID and seq 1.
     */
    private static void createBillEntryDyn(DynamicObject billDy,DynamicObject batchOtInfo,long entryId){
        Date startTime = batchOtInfo.getDate("starttime");
        Date endTime = batchOtInfo.getDate("endtime");
        DynamicObject otType = batchOtInfo.getDynamicObject("ottype");
        DynamicObject compentype = batchOtInfo.getDynamicObject("compentype");
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("sdentry");
        DynamicObject newRow = entries.addNew();
        //分录ID使用预先生成的ID
        newRow.set("id", entryId);
        newRow.set("otstartdate", startTime);
        newRow.set("otenddate", endTime);
        newRow.set("sdottype", otType);
        newRow.set("compentyped", compentype);
        int intOtTime = OTBillHelper.getIntSdTime(startTime, endTime);
        newRow.set("intottime", intOtTime);
        newRow.set("seq", FIRST_SEQ);
    }
    /**
     * 【批量加班】分录信息的确定处理
     * 转换为加班申请单据实体（未保存）
     *
     * @param batchOtBill 【批量加班】单据实体
     * @param editIndex   确定目标索引
     * @param changeIndex 扩展修改分录索引
     * @return 加班申请单据实体
     */
    public static List<DynamicObject> transferBatchOtEntryToOtApply(DynamicObject batchOtBill, int editIndex, int changeIndex) {
        //梳理分录entryId
        BatchBillCommonHelper.fillEntryId(batchOtBill);
        // Whether the batch bill itself came from the database decides the fromDatabase flag on
        // every bill generated here.
        boolean isEdit = batchOtBill.getDataEntityState().getFromDatabase();
        DynamicObjectCollection otInfoEntryColl = batchOtBill.getDynamicObjectCollection("entryentity");
        MainEntityType billMET = getCachedBillMET();
        List<DynamicObject> dynList = WTCCollections.modifiableList();
        boolean isChangeBill = batchOtBill.getBoolean("ischangebill");
        for (int index = 0; index < otInfoEntryColl.size(); index++) {
            // The row at editIndex is always skipped. A negative changeIndex keeps every other
            // row; otherwise only the row at changeIndex is kept. With 3 rows and editIndex 1,
            // changeIndex -1 gives rows 0 and 2, changeIndex 2 gives row 2, and changeIndex 1
            // gives nothing. Passing -1 as editIndex skips no row.
            if (index != editIndex && (changeIndex < 0 || index == changeIndex)) {
                DynamicObject otInfoEntryDy = otInfoEntryColl.get(index);
                DynamicObject billDyn = new DynamicObject(billMET);
                long entryId = otInfoEntryDy.getLong("id");
                billDyn.set("id", entryId);
                billDyn.getDataEntityState().setFromDatabase(isEdit);
                String billNo = otInfoEntryDy.getString("entrybillno");
                // A row without its own bill number falls back to the batch bill's number.
                if(HRStringUtils.isEmpty(billNo)){
                    billNo = batchOtBill.getString("billno");
                }
                billDyn.set("billno", billNo);
                billDyn.set("billstatus", batchOtBill.get("billstatus"));
                billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
                billDyn.set("employee", otInfoEntryDy.get("employee"));
                billDyn.set("attfile", otInfoEntryDy.get("attfile"));
                billDyn.set("attfilebasef7", otInfoEntryDy.getDynamicObject("attfilebasef7"));
                billDyn.set("org", batchOtBill.getDynamicObject("org"));
                billDyn.set(FIELD_ISCHANGE, isChangeBill);
                billDyn.set("parent", otInfoEntryDy.getLong("entryparent"));
                Date startTime = otInfoEntryDy.getDate("startdate");
                Date endTime = otInfoEntryDy.getDate("enddate");
                billDyn.set("startdate", startTime);
                billDyn.set("enddate", endTime);
                billDyn.set("otapplytype", otInfoEntryDy.get("otapplytype"));
                billDyn.set("billstyle", otInfoEntryDy.get("billstyle"));
                //加班时长计算开始
                Object vatimeObj = otInfoEntryDy.get("applytime");
                long vatime = 0;
                // applytime may arrive as a BigDecimal, a Long or another type. A BigDecimal drops
                // any fraction (2.7 becomes 2). Other types are parsed from their text, and
                // parsing throws NumberFormatException if the text is not a whole number. A null
                // value leaves 0.
                if (vatimeObj instanceof BigDecimal) {
                    vatime = ((BigDecimal) vatimeObj).longValue();
                } else if (vatimeObj instanceof Long) {
                    vatime = (Long) vatimeObj;
                } else if (vatimeObj != null) {
                    vatime = Long.parseLong(vatimeObj.toString());
                }
                billDyn.set("vatime", vatime);
                billDyn.set("vatimetext", otInfoEntryDy.get("applytimetxt"));
                DynamicObjectCollection entries = billDyn.getDynamicObjectCollection("sdentry");
                DynamicObjectCollection subEntryColl = otInfoEntryDy.getDynamicObjectCollection("subentryentity");
                // Every detail row is copied with its own ID and numbered in order. The cancel
                // status comes from the person row rather than the detail row. entryotdate is
                // overwritten on every pass, so the last detail row's duty date is the one that
                // stays.
                for (int subIndex = 0; subIndex < subEntryColl.size(); subIndex++) {
                    DynamicObject subEntryDy = subEntryColl.get(subIndex);
                    DynamicObject newRow = entries.addNew();
                    newRow.set("id", subEntryDy.get("id"));
                    fillSdEntryCommonFields(newRow, subEntryDy);
                    newRow.set("seq", subIndex + 1);
                    //加班补偿方式
                    newRow.set("compentyped", subEntryDy.getDynamicObject("compentyped"));
                    //补充加班时段中的加班时长
                    newRow.set("ottime", subEntryDy.get("ottime"));
                    newRow.set("cancelstatus", otInfoEntryDy.getBoolean("iscancel"));
                    //取明细单据上的【加班日期】
                    billDyn.set("entryotdate", subEntryDy.getDate("otdutydate"));
                }
                billDyn.set("iscancel", otInfoEntryDy.getBoolean("iscancel"));
                dynList.add(billDyn);
            }
        }
        return dynList;
    }

    /**
     * 【批量加班】加班信息-单个人员信息的处理
     *
     * @param entryDy    【批量加班】加班信息-entryDy
     * @param batchOtBill 【批量加班】单据实体
     * @return 加班申请单据实体
     */
    public static DynamicObject transferSingleEntryToOtApply(DynamicObject entryDy, DynamicObject batchOtBill) {
        // Returns null when either input is null, so callers must check for null before using the
        // result.
        if (entryDy == null || batchOtBill == null) {
            return null;
        }
        MainEntityType billMET = getCachedBillMET();
        DynamicObject billDyn = new DynamicObject(billMET);
        // 一次生成主单据ID和分录ID
        long[] ids = ID.genLongIds(2);
        // Unlike the other methods, this bill gets a newly generated ID rather than the person
        // row's ID.
        billDyn.set("id", ids[0]);
        billDyn.set("billstatus", "A");
        billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
        billDyn.set("employee", entryDy.get("employee"));
        billDyn.set("attfile", entryDy.get("attfile"));
        billDyn.set("attfilebasef7", entryDy.getDynamicObject("attfilebasef7"));
        billDyn.set("org", batchOtBill.getDynamicObject("org"));
        billDyn.set("otapplytype", entryDy.get("otapplytype"));
        billDyn.set("billstyle", entryDy.get("billstyle"));
        billDyn.set("parent", entryDy.getLong("entryparent"));
        //明细信息
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("subentryentity");
        // Only the first detail row is used. With no detail rows the bill gets no start date, no
        // end date and no sdentry row, and ids[1] goes unused.
        if (WTCCollections.isNotEmpty(subEntryColl)) {
            DynamicObject subEntryDy = subEntryColl.get(0);
            billDyn.set("startdate", subEntryDy.getDate("otstartdate"));
            billDyn.set("enddate", subEntryDy.getDate("otenddate"));
            DynamicObjectCollection entries = billDyn.getDynamicObjectCollection("sdentry");
            DynamicObject newRow = entries.addNew();
            newRow.set("id", ids[1]);
            fillSdEntryCommonFields(newRow, subEntryDy);
            newRow.set("cancelstatus", entryDy.getBoolean("iscancel"));
            newRow.set("compentyped", subEntryDy.get("compentyped"));
        }
        return billDyn;
    }

    /**
     * 填充加班分录公共字段
     */
    private static void fillSdEntryCommonFields(DynamicObject newRow, DynamicObject subEntryDy) {
        // Copies the period, duty date, overtime type and integer duration from a detail row, and
        // always sets seq to 1.
        newRow.set("otstartdate", subEntryDy.getDate("otstartdate"));
        newRow.set("otenddate", subEntryDy.getDate("otenddate"));
        newRow.set("otdutydate", subEntryDy.getDate("otdutydate"));
        newRow.set("sdottype", subEntryDy.getDynamicObject("sdottype"));
        newRow.set("intottime", subEntryDy.getLong("intottime"));
        newRow.set("seq", FIRST_SEQ);
    }

}
