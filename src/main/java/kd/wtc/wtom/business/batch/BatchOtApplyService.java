/*
 * Drives the batch overtime application form. It copies values between each detail row and the
 * first row of its sub-entry, recomputes applied durations, summary labels and compensation
 * settings, and checks that rows are complete. Row-level checks convert one detail row into a
 * standalone overtime bill through BatchOtModelTransferUtil and wrap it in an OTBillHelper. They
 * then run ordered groups of OTCheckTypeEnum checks against entry 0 of that bill, stopping at the
 * first failing group and showing its first message. The page cache is shared state: per-row
 * applied durations are kept under an index-suffixed key, and original dates and overtime types
 * are kept in one JSON map so they can be restored later.
 */
package kd.wtc.wtom.business.batch;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtom.business.common.OtRuleCalInfo;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillCommonHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.param.WTCParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTApplyUtil;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.batch.BatchOtEntryCacheVo;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.batch.BatchOtKDString;

/**
 * 批量加班业务处理
 */
@SingletonBean
public class BatchOtApplyService extends HRBaseServiceHelper {
    /**
     * Page cache key prefix for a row's applied duration. The row index is appended, so row 3 is
     * cached under otEntryApplyTime_3 by cacheEntryApplyTime and read back by
     * refreshEntryApplyTime.
     */
    private static final String CACHE_KEY_PREFIX = "otEntryApplyTime_";
    /**
     * This value is used as the complete page cache key, not as a prefix. It holds one JSON map
     * from row index strings to BatchOtEntryCacheVo cache strings, written by cacheEntryFields and
     * read by getEntryFieldsCacheMap.
     */
    private static final String CACHE_ENTRY_FIELDS_PREFIX = "otEntryFields_";
    /**
     * 第一条加班申请明细行索引
     */
    private static final int FIRST_ENTRY_INDEX = 0;
    /**
     * 字段：员工(快速新建)
     */
    private static final String FIELD_ATTFILE_ID = "attfile_id";
    /**
     * 用于展示的默认时间(例如：全部设置失效后的时间)
     */
    private static final String EMPTY_TIME_DISPLAY = "0 ";
    /**
     * 0时长
     */
    private static final String STR_ZERO_TIME = "0";
    /**
     * 根据排班 确定 加班日期 之前，要先做的校验事件
     */
    private static final List<OTCheckTypeEnum> BEFORE_DUTY_DATE_CHECK_EVENTS = Lists.newArrayList(
            OTCheckTypeEnum.INSHIF, OTCheckTypeEnum.EACHDATESHIFT, OTCheckTypeEnum.EXISTDUTYDATE);
    /**
     * 当用户录入起始时间后，要做的校验事件
     */
    private static final List<OTCheckTypeEnum> CHECK_TIME_SELECT = Lists.newArrayList(
            OTCheckTypeEnum.OVER24INONEBILL, OTCheckTypeEnum.REPEATINONEBILL, OTCheckTypeEnum.LARGERTIME);

    /**
     * 确定加班日期后、匹配补偿类型前要做的校验事件，校验失败则中断
     */
    private static final List<OTCheckTypeEnum> CHECK_BEFORE_RULE_DAY_EVENT = Lists.newArrayList(
            OTCheckTypeEnum.OUT_OF_ATT_FILE, OTCheckTypeEnum.DUTYAUTH, OTCheckTypeEnum.WORK_EXPERIENCE,
            OTCheckTypeEnum.SHIFT, OTCheckTypeEnum.SUSPEND, OTCheckTypeEnum.PLANS,
            OTCheckTypeEnum.RULE, OTCheckTypeEnum.BASESET, OTCheckTypeEnum.CHANGESET);

    /**
     * 规则调整后，要做的校验事件
     */
    private static final List<OTCheckTypeEnum> CHECK_AFTER_RULE_EVENT = Lists.newArrayList(
            OTCheckTypeEnum.ADVANCE_AND_AFTER, OTCheckTypeEnum.APPLY_SPAN, OTCheckTypeEnum.MAX_LIMIT_ADVANCE,
            OTCheckTypeEnum.FROZEN, OTCheckTypeEnum.MINOT, OTCheckTypeEnum.FLXS, OTCheckTypeEnum.ARCHIVE_CONTROL);

    /**
     * 校验出现生成范围，超过24小时，出现重复错误并不中断事件 尾部校验
     */
    private static final List<OTCheckTypeEnum> TAIL_CHECK_EVENTS = Lists.newArrayList(OTCheckTypeEnum.BASERANGE,
            OTCheckTypeEnum.OVER24, OTCheckTypeEnum.REPEAT);

    /**
     * Returns a new instance on every call rather than a shared one. Construction only binds the
     * entity name.
     */
    public static BatchOtApplyService getInstance() {
        return new BatchOtApplyService();
    }

    /**
     * Binds the inherited HRBaseServiceHelper to the batch overtime entity, which is the entity
     * that loadDynamicObjectArray and the other inherited loaders query.
     */
    public BatchOtApplyService() {
        super("wtom_batchotapply");
    }

    /**
     * 通过id查询批量加班单据
     *
     * @param billId 加班汇总单id
     * @return 加班汇总单
     */
    public DynamicObject queryBatchOtBillById(long billId) {
        // Loads by primary key, so at most one row is expected. The first element is returned, and
        // an empty or null result yields null.
        QFilter qFilter = new QFilter("id", "=", billId);
        DynamicObject[] results = loadDynamicObjectArray(qFilter.toArray());
        if (results != null && results.length > 0) {
            return results[0];
        }
        return null;
    }


    public FormShowParameter getBatchOtInfoForm(boolean isEdit) {
        // Delegates to the shared batch bill helper with the batch overtime info form, passing
        // isEdit through unchanged.
        return BatchBillCommonHelper.getBatchBillInfoForm("wtom_batchotinfo", isEdit);
    }

    /**
     * 根据selectIndex填充所有加班申请明细信息到加班申请明细子单据体中
     *
     * @param view        视图
     * @param selectIndex 明细行索引
     */
    public void fillOtEntryInfo(IFormView view, int selectIndex) {
        // All writes are bracketed by beginInit and endInit on the same model, and both the
        // single-row branch and the all-rows branch must reach endInit.
        IDataModel model = view.getModel();
        model.beginInit();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        // A valid index fills only that row. Any other value, such as -1 or an index past the end,
        // falls through and fills every row.
        if ((selectIndex >= 0) && (entryColl.size() > selectIndex)) {
            fillOtEntryInfo(model, entryColl.get(selectIndex), selectIndex);
            model.endInit();
            return;
        }

        for (int idx = 0; idx < entryColl.size(); idx++) {
            fillOtEntryInfo(model, entryColl.get(idx), idx);
        }
        model.endInit();
    }

    /**
     * 根据加班申请时间字段填充加班申请明细子单据体信息到加班申请明细单据体中
     *
     * @param model       模型
     * @param entryDy     加班申请明细
     * @param selectIndex 明细行索引
     */
    private void fillOtEntryInfo(IDataModel model, DynamicObject entryDy, int selectIndex) {
        // The sub-entry is the source here: values of its first row are copied up to the detail
        // row. Rows without a sub-entry are left unchanged.
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                "subentryentity");

        if (WTCCollections.isEmpty(subEntryColl)) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        DynamicObject attFileF7 = entryDy.getDynamicObject("attfilebasef7");
        // When an attendance file is selected, its employee and its boid are copied to the row.
        // The boid is written to both attfile and attfile_id.
        if (attFileF7 != null) {
            entryDy.set("employee", attFileF7.get("employee"));
            entryDy.set("attfile", attFileF7.get("boid"));
            entryDy.set(BatchOtApplyService.FIELD_ATTFILE_ID, attFileF7.get("boid"));
        }
        DynamicObject dynamicObject;
        // Only the first element of the multi-select overtime type field is kept in step with
        // sdottype. When the collection is empty, a new element is added to hold the value.
        DynamicObjectCollection vaTypeColl = entryDy.getDynamicObjectCollection("overworktypes");
        if (WTCCollections.isEmpty(vaTypeColl)) {
            dynamicObject = vaTypeColl.addNew();
        } else {
            dynamicObject = vaTypeColl.get(0);
        }
        dynamicObject.set("fbasedataid", subEntryDy.get("sdottype"));

        // Dates, duration text, integer duration and compensation type are copied directly from
        // the sub-entry, so the detail row shows whatever the sub-entry last held.
        entryDy.set("startdate", subEntryDy.get("otstartdate"));
        entryDy.set("enddate", subEntryDy.get("otenddate"));
        entryDy.set("applytimetxt",
                subEntryDy.get("ottime"));
        entryDy.set("applytime",
                subEntryDy.get("intottime"));
        entryDy.set("entrycompentype",
                subEntryDy.get("compentyped"));
        // The display name is set through the model with the row index instead of directly on the
        // entity.
        Object attFileName = entryDy.get("attfilebasef7.textname");
        model.setValue("attfilename", attFileName, selectIndex);
    }

    /**
     * 根据明细行索引填充明细行信息到加班申请明细单据体中
     *
     * @param view        视图
     * @param selectIndex 明细行索引
     */
    public void fillOtEntryDateInfo(IFormView view, int selectIndex) {
        IDataModel model = view.getModel();
        model.beginInit();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        // Same index rule as fillOtEntryInfo: a valid index updates one row, and any other value
        // updates all rows.
        if ((selectIndex >= 0) && (entryColl.size() > selectIndex)) {
            fillOtEntryDateInfo(model, entryColl.get(selectIndex), selectIndex);
            model.endInit();
            return;
        }

        for (int idx = 0; idx < entryColl.size(); idx++) {
            fillOtEntryDateInfo(model, entryColl.get(idx), idx);
        }
        model.endInit();
    }

    /**
     * 填充明细行信息到加班申请明细单据体中
     *
     * @param model       模型
     * @param entryDy     加班申请明细
     * @param selectIndex 明细行索引
     */
    private void fillOtEntryDateInfo(IDataModel model, DynamicObject entryDy, int selectIndex) {
        // The name is written before the sub-entry check, so rows with no sub-entry still get
        // their display name. Only the compensation type depends on the sub-entry.
        Object attFileName = entryDy.get("attfilebasef7.textname");
        model.setValue("attfilename", attFileName, selectIndex);
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                "subentryentity");

        if (WTCCollections.isEmpty(subEntryColl)) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);

        model.setValue("entrycompentype",
                subEntryDy.get("compentyped"), selectIndex);
    }

    /**
     * 刷新加班汇总（加班人数和加班时长）
     *
     * @param view 单据视图
     */
    public void refreshOtInfoSummary(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        // People are counted by distinct attendance file id, so one person with several rows
        // counts once, while the durations of all those rows are summed.
        Set<Long> attFileIds = Sets.newHashSetWithExpectedSize(entryColl.size());
        int totalTime = 0;
        Map<String, Integer> otTypeTimeMap = new LinkedHashMap<>();

        for (DynamicObject entryDy : entryColl) {
            // Cancelled rows, rows without a sub-entry, and rows whose first sub-entry has a
            // non-positive intottime are left out of both the head count and the totals.
            boolean isCancel = entryDy.getBoolean("iscancel");
            if (isCancel) {
                continue;
            }
            DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                    "subentryentity");
            if (WTCCollections.isEmpty(subEntryColl)) {
                continue;
            }
            DynamicObject subEntryDy = subEntryColl.get(0);
            int intOtTime = subEntryDy.getInt("intottime");
            if (intOtTime > 0) {
                Object attFile = entryDy.get("attfile");
                // The attfile property may hold a raw Long id, which is what fillOtEntryInfo
                // writes, or a base-data object, so both shapes are read. An id of zero or less is
                // not counted as a person, but that row's duration is still added.
                long attFileId = (attFile instanceof Long) ? (Long) attFile : entryDy.getLong(
                        "attfile.id");
                if (attFileId > 0) {
                    attFileIds.add(attFileId);
                }
                totalTime += intOtTime;
                DynamicObject otType = subEntryDy.getDynamicObject("sdottype");
                String otTypeName = (otType != null) ? otType.getString(
                        "name") : "";
                // Durations are grouped by overtime type name in first-seen order, and a row with
                // no type is grouped under the empty name. For example, rows of type A 3600, B
                // 1800 and A 1800 give A 5400 followed by B 1800.
                otTypeTimeMap.merge(otTypeName, intOtTime, Integer::sum);
            }
        }
        // The head count and total go to model fields first. The same numbers are then shown in
        // the two labels when those controls exist on the form.
        model.setValue("countperson", attFileIds.size());
        BigDecimal totalHour = OTBillHelper.getHourBySec(totalTime);
        model.setValue("totaltimeinhour", totalHour);

        Label countPersonLbl = view.getControl("labelsumperson");
        if (countPersonLbl != null) {
            countPersonLbl.setText(BatchOtKDString.totalPersonLbl(attFileIds.size()));
        }

        Label sumTimeLbl = view.getControl("labelsumtime");
        if (sumTimeLbl != null) {
            // When nothing was counted, the label shows the fixed placeholder. Otherwise each type
            // appears as its name, a space and the formatted duration, joined by the localized
            // separator.
            if (otTypeTimeMap.isEmpty()) {
                sumTimeLbl.setText(EMPTY_TIME_DISPLAY);
            } else {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Integer> entry : otTypeTimeMap.entrySet()) {
                    String typeHour = OTBillHelper.getTimeBySec(entry.getValue());
                    if (sb.length() > 0) {
                        sb.append(BatchOtKDString.separator());
                    }
                    sb.append(entry.getKey()).append(" ").append(typeHour);
                }
                sumTimeLbl.setText(sb.toString());
            }
        }
    }

    /**
     * 校验批量单据最大的加班明细数量 如果超过限制，给出提示
     * <br/> @param model 模型
     * <br/> @param hasCount 表格行数
     * <br/> @return 校验结果
     * @see BatchOtApplyService#getBatchOtMaxEntry() 批量加班最大限制明细数量
     */
    public BillResponse checkBatchOtMaxEntry(IDataModel model, int hasCount) {
        // The limit comes from the configurable parameter. The message factory is handed to the
        // common helper, which decides how hasCount is compared with the limit.
        int batchOtMaxEntry = getBatchOtMaxEntry();
        return BatchBillCommonHelper.checkBatchBillMaxEntry(model, hasCount, batchOtMaxEntry,
                BatchOtKDString::outMaxCountPerson);

    }

    /**
     * 获得批量汇总单,批量加班的人数限制.配置项,默认为1000人
     *
     * @return 限制人数
     */
    public static int getBatchOtMaxEntry() {
        // Reads the project-compatible WTC parameter; when kd.wtc.wtom.batchot.maxEntryCount is
        // not set, the default of 1000 applies.
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wtom.batchot.maxEntryCount", 1000);
    }

    /**
     * 失效加班的明细
     *
     * @param model      业务模型
     * @param entry      申请加班明细实体单据
     * @param rowIndexId 加班单类型选中行
     */
    public void loseEfficacyEntry(IDataModel model,
                                  DynamicObject entry,
                                  Integer rowIndexId) {
        // Cancelling zeroes the row's applied duration on the model and marks the row cancelled on
        // both the model and the passed entity, so reads of either see iscancel true.
        // refreshOtInfoSummary and cacheEntryApplyTime skip such rows.
        model.setValue("applytime", BigDecimal.ZERO, rowIndexId);
        model.setValue("applytimetxt", STR_ZERO_TIME, rowIndexId);
        model.setValue("iscancel", true, rowIndexId);
        entry.set("iscancel", true);
        DynamicObjectCollection subentry = entry.getDynamicObjectCollection(
                "subentryentity");
        // Every sub-entry row is zeroed, not only the first.
        for (DynamicObject dy : subentry) {
            dy.set("ottime", STR_ZERO_TIME);
            dy.set("intottime", BigDecimal.ZERO);
        }
    }

    /**
     * 同步加班申请明细单据体中的值到加班申请明细子单据体中
     *
     * @param view       视图
     * @param changeName 明细单据体中值发生改变的字段名称
     * @param rowIndexId 明细行索引
     */
    public void syncEntryFieldToSubEntry(IFormView view, String changeName, int rowIndexId) {
        IDataModel model = view.getModel();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        // Out-of-range rows and rows without a sub-entry are ignored, so the call does nothing
        // until the row has its sub-entry.
        if (rowIndexId < 0 || rowIndexId >= entryColl.size()) {
            return;
        }
        DynamicObject entryDy = entryColl.get(rowIndexId);
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                "subentryentity");
        if (subEntryColl == null || subEntryColl.isEmpty()) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        // Only start and end date changes trigger a duration recalculation. Overtime type and
        // compensation type are copied to the first sub-entry without recomputing anything, and
        // other field names are ignored.
        switch (changeName) {
            case "startdate":
                subEntryDy.set("otstartdate",
                        entryDy.get("startdate"));
                recalculateOtTime(model, subEntryDy, rowIndexId);
                break;
            case "enddate":
                subEntryDy.set("otenddate",
                        entryDy.get("enddate"));
                recalculateOtTime(model, subEntryDy, rowIndexId);
                break;
            case "overworktypes":
                DynamicObjectCollection vaTypeColl = entryDy.getDynamicObjectCollection(
                        "overworktypes");
                // Only the first selected overtime type is carried over. An empty selection leaves
                // the previous sdottype in the sub-entry.
                if (vaTypeColl != null && !vaTypeColl.isEmpty()) {
                    subEntryDy.set("sdottype",
                            vaTypeColl.get(0).get("fbasedataid"));
                }
                break;
            case "entrycompentype":
                subEntryDy.set("compentyped",
                        entryDy.getDynamicObject("entrycompentype"));
                break;
            default:
                break;
        }

    }

    /**
     * 重新计算加班时间
     *
     * @param model        模型
     * @param subEntryDy   加班申请子明细
     * @param rowIndexId   明细行索引
     */
    private void recalculateOtTime(IDataModel model,
                                   DynamicObject subEntryDy,
                                   int rowIndexId) {
        // Reads the dates already copied into the sub-entry, so the changed date must be synced
        // before this call. If either date is missing, nothing is written.
        Date startTime = subEntryDy.getDate("otstartdate");
        Date endTime = subEntryDy.getDate("otenddate");
        if (startTime == null || endTime == null) {
            return;
        }
        int intOtTime = OTBillHelper.getIntSdTime(startTime, endTime);
        // A positive duration is formatted by OTBillHelper; otherwise the text becomes 0, while
        // the integer itself is stored unchanged. Both values go to the sub-entry and to the
        // detail row.
        String otTimeStr = (intOtTime > 0) ? OTBillHelper.getTimeBySec(intOtTime) : STR_ZERO_TIME;

        subEntryDy.set("ottime", otTimeStr);
        subEntryDy.set("intottime", intOtTime);
        model.setValue("applytimetxt", otTimeStr, rowIndexId);
        model.setValue("applytime", intOtTime, rowIndexId);
    }

    /**
     * 重新计算加班日期 + 申请时长 + 补偿类型
     *
     * @param view     单据视图
     * @param rowIndex 行索引
     */
    public void recalculateDutyDateAndCompensate(IFormView view, int rowIndex) {
        IDataModel model = view.getModel();
        // The row is checked in stages, and each stage returns at its first failure, so later
        // stages never run on a row that failed an earlier one.
        DynamicObjectCollection entryColl = model.getEntryEntity(
                "entryentity");

        if (rowIndex < 0 || rowIndex >= entryColl.size()) {
            return;
        }

        DynamicObject entryDy = entryColl.get(rowIndex);
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                "subentryentity");
        if (subEntryColl == null || subEntryColl.isEmpty()) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        Date startTime = subEntryDy.getDate("otstartdate");
        Date endTime = subEntryDy.getDate("otenddate");

        // Both dates must be present and the end must be strictly after the start. Equal times are
        // rejected here, before any conversion is done or helper is built.
        if (startTime == null || endTime == null
                || !(endTime.after(startTime))) {
            view.showTipNotification(BatchOtKDString.endTimeMustAfterStartTime());
            return;
        }

        // The row becomes a standalone overtime bill whose single entry sits at index 0. That is
        // why every helper call below passes FIRST_ENTRY_INDEX, while UI updates use rowIndex.
        DynamicObject billDy = BatchOtModelTransferUtil.transferSingleEntryToOtApply(entryDy,
                model.getDataEntity());
        if (billDy == null) {
            return;
        }

        // The helper gets the form's authorization app id and the view's entity id, with the
        // single converted bill as its bill set.
        OTBillHelper otBillHelper = getOtBillHelper(BillCommonService.getInstance()
                        .getAuthAppIdForFormPlugin(view), view.getEntityId(),
                new DynamicObject[]{billDy});
        // Order of stages: the end-after-start check, then the time-selection checks, the checks
        // needed before the duty date, duty date resolution, the pre-rule checks, compensation
        // matching, the post-rule checks, and last the tail checks, whose result stops nothing.
        if (!handleEndLargerStartTime(billDy, view, otBillHelper, FIRST_ENTRY_INDEX)) {
            return;
        }

        if (!doVerifyEvents(otBillHelper, billDy, CHECK_TIME_SELECT, view, rowIndex)) {
            return;
        }

        if (!doVerifyEvents(otBillHelper, billDy, BEFORE_DUTY_DATE_CHECK_EVENTS, view, rowIndex)) {
            return;
        }

        // The duty date is used only when the check passed and returned data. It is written to the
        // sub-entry, where handleBatchCompensate requires it, to the converted bill's row, where the
        // tail checks read it, and to the visible entryotdate column.
        BillCheckResult dutyDateResult = otBillHelper.getDutyDate(billDy, FIRST_ENTRY_INDEX);
        if (dutyDateResult.isVerifyResult() && dutyDateResult.getData() != null) {
            Date dutyDate = (Date) dutyDateResult.getData();

            subEntryDy.set("otdutydate", dutyDate);
            billDy.getDynamicObjectCollection("sdentry").get(FIRST_ENTRY_INDEX).set("otdutydate", dutyDate);
            model.setValue("entryotdate", dutyDate, rowIndex);

            if (!doVerifyEvents(otBillHelper, billDy, CHECK_BEFORE_RULE_DAY_EVENT, view,
                    rowIndex)) {
                return;
            }

            // Compensation matching runs only after the pre-rule checks pass. It also returns
            // early on its own if the sub-entry lacks an overtime type or a duty date.
            handleBatchCompensate(otBillHelper, billDy, entryDy, view, rowIndex);

            if (!doVerifyEvents(otBillHelper, billDy, CHECK_AFTER_RULE_EVENT, view, rowIndex)) {
                return;
            }

            doVerifyEvents(otBillHelper, billDy, TAIL_CHECK_EVENTS, view, rowIndex);

        } else {
            // When the duty date cannot be resolved, only the first message is shown and no later
            // checks run.
            showFirstMsg(view, dutyDateResult.getMsg());
            return;
        }
    }

    /**
     * 执行校验事件，校验失败时提示首条信息
     */
    private boolean doVerifyEvents(OTBillHelper otBillHelper, DynamicObject billDy, List<OTCheckTypeEnum> events,
                                   IFormView view, int rowIndex) {
        // All events in the list are checked together on entry 0 of the converted bill. Only the
        // first message of a failing result reaches the user.
        BillCheckResult result = otBillHelper.verifyEvents(billDy, FIRST_ENTRY_INDEX, events);
        if (!result.isVerifyResult()) {
            showFirstMsg(view, result.getMsg());
            return false;
        }
        return true;
    }

    private void showFirstMsg(IFormView view, List<String> msgs) {
        // An empty or null message list shows nothing, so a failing check without messages stops
        // the flow silently.
        if (WTCCollections.isNotEmpty(msgs)) {
            view.showTipNotification(msgs.get(0));
        }
    }

    /**
     * 处理批量加班的补偿类型
     */
    private void handleBatchCompensate(OTBillHelper otBillHelper, DynamicObject billDy,
                                       DynamicObject entryDy, IFormView view,
                                       int rowIndex) {

        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                "subentryentity");
        if (subEntryColl == null || subEntryColl.isEmpty()) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);

        // Compensation can only be matched once both the overtime type and the duty date are on
        // the first sub-entry.
        if (subEntryDy.getDynamicObject(
                "sdottype") == null
                || subEntryDy.getDate("otdutydate") == null) {
            return;
        }

        DynamicObject compensateTypeDy = entryDy.getDynamicObject("entrycompentype");
        // The selected compensation type id, or 0 when none is selected, is passed to the matcher.
        // The result gives the type id to use and whether the employee may choose, with a null
        // flag treated as false.
        long currentCompTypeId = compensateTypeDy != null ? compensateTypeDy.getLong("id") : 0;
        Tuple<Long, Boolean> compensateResult = otBillHelper.matchCompensateType(billDy, FIRST_ENTRY_INDEX, currentCompTypeId);

        long compensateTypeId = compensateResult.item1;
        Boolean isEmpChoice = compensateResult.item2 == null ? Boolean.FALSE : compensateResult.item2;

        // The matched id is loaded from wtbd_otcompenmode and written to both the sub-entry and
        // the visible column, so the two stay equal.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_otcompenmode");
        DynamicObject dynamicObject = helper.loadOne(compensateTypeId);

        subEntryDy.set("compentyped", dynamicObject);
        view.getModel().setValue("entrycompentype", dynamicObject, rowIndex);

        // The column is editable only when the matched type is not the EMPTY type and employee
        // choice is allowed. For example, a real matched type with choice false stays locked.
        if (!Objects.equals(compensateTypeId, OtCompentEnum.EMPTY.getPkId()) && isEmpChoice) {
            view.setEnable(Boolean.TRUE, rowIndex, "entrycompentype");
        } else {
            view.setEnable(Boolean.FALSE, rowIndex, "entrycompentype");
        }
    }

    /**
     * 处理结束时间是否比开始时间大
     */
    private boolean handleEndLargerStartTime(DynamicObject checkingDy, IFormView iFormView,
                                            OTBillHelper otBillHelper, int rowIndex) {
        // Runs the single LARGERTIME check on the given entry index. On failure the first message
        // is shown and false stops the caller.
        BillCheckResult shiftResult = otBillHelper.checkEntry(OTCheckTypeEnum.LARGERTIME, checkingDy, rowIndex);
        if (!shiftResult.isVerifyResult()) {
            iFormView.showTipNotification(shiftResult.getMsg().get(0));
            return false;
        }
        return true;
    }

    /**
     * 在开始日期或结束日期改变后，更新加班类别
     *
     * @param rowIndex 行索引
     * @return 是否更新了加班类别
     */
    public boolean updateOtTypeAfterDateChange(IFormView view, int rowIndex) {
        // Unlike the other recalculations, this reads the dates from the detail row itself rather
        // than from the sub-entry. It returns true only when the row's overworktypes value was
        // changed or cleared.
        IDataModel model = view.getModel();
        DynamicObjectCollection entryColl = model.getEntryEntity(
                "entryentity");

        if (rowIndex < 0 || rowIndex >= entryColl.size()) {
            return false;
        }

        DynamicObject entryDy = entryColl.get(rowIndex);

        Date startTime = entryDy.getDate("startdate");
        Date endTime = entryDy.getDate("enddate");

        if (startTime == null || endTime == null) {
            return false;
        }

        // The duty date is resolved through the converted single-entry bill. Without a duty date,
        // a valid LocalDate or a nonzero attendance file id, nothing is changed.
        DynamicObject billDy = BatchOtModelTransferUtil.transferSingleEntryToOtApply(entryDy,
                model.getDataEntity());
        if (billDy == null) {
            return false;
        }

        OTBillHelper otBillHelper = getOtBillHelper(BillCommonService.getInstance()
                        .getAuthAppIdForFormPlugin(view), view.getEntityId(),
                new DynamicObject[]{billDy});

        BillCheckResult dutyDateResult = otBillHelper.getDutyDate(billDy, FIRST_ENTRY_INDEX);
        if (dutyDateResult.isVerifyResult() && dutyDateResult.getData() != null) {
            LocalDate dutyDate = WTCDateUtils.toLocalDate((Date) dutyDateResult.getData());
            if (dutyDate == null) {
                return false;
            }

            long attFileId = 0L;
            DynamicObject attFileDy = entryDy.getDynamicObject("attfile");
            if (attFileDy != null) {
                attFileId = attFileDy.getLong("id");
            }

            if (attFileId == 0L) {
                return false;
            }
            // A missing organization becomes 0 and is still passed to selectOtTypeByDate.
            DynamicObject orgDy = model.getDataEntity().getDynamicObject("org");
            long orgId = (orgDy == null) ? 0L : orgDy.getLong("id");

            // Rules are matched for the single duty date. An empty result clears any current type,
            // because setOrClearOtType then receives no match.
            List<OtRuleResp> otMatchRule = OTApplyBillCommonService.getInstance().getOtMatchRule(entryDy,
                    rowIndex, Sets.newHashSet(dutyDate), attFileId);

            Long currentTypeId = getFirstOtTypeId(entryDy);

            if (WTCCollections.isEmpty(otMatchRule)) {
                return setOrClearOtType(model, entryDy, currentTypeId, null, rowIndex);
            }

            // Only the first rule response is used for date-range matching, while the type query
            // filter is built from all of them. Only id and modifytime are loaded for each type.
            OtRuleResp resp = otMatchRule.get(0);
            QFilter qFilter = OTApplyBillCommonService.getInstance().selectOtTypeByDate(otMatchRule, orgId);
            HRBaseServiceHelper ottypeDao = new HRBaseServiceHelper("wtbd_ottype");
            DynamicObject[] otTypeDyArr = ottypeDao.query("id,modifytime", new QFilter[]{qFilter});
            if (otTypeDyArr == null || otTypeDyArr.length == 0) {
                return setOrClearOtType(model, entryDy, currentTypeId, null, rowIndex);
            }
            DynamicObject matchedType = matchDateRangeForBatch(resp, billDy, attFileId, dutyDate, otTypeDyArr);
            return setOrClearOtType(model, entryDy, currentTypeId, matchedType, rowIndex);

        }
        return false;
    }

    /**
     * 设置或清除加班类别
     */
    private boolean setOrClearOtType(IDataModel model, DynamicObject entryDy,
                                     Long currentTypeId, DynamicObject matchedType, int rowIndex) {
        // A null or zero current id counts as empty. With no match, an empty current gives false,
        // and an existing type is cleared with true returned. A match equal to the current id
        // gives false. Otherwise the match is written and true is returned; for example, current 5
        // and match 7 sets 7.
        boolean currentIsEmpty = currentTypeId == null || currentTypeId.equals(0L);

        if (matchedType == null) {
            if (!currentIsEmpty) {
                model.setValue("overworktypes", null, rowIndex);
                return true;
            }
            return false;
        }

        long matchedTypeId = matchedType.getLong("id");

        if (currentIsEmpty || !currentTypeId.equals(matchedTypeId)) {
            // The first element of the overtime type collection is reused or created, its
            // fbasedataid is set to the matched object, and the whole collection is then set on
            // the model for that row.
            DynamicObjectCollection otTypeCol = entryDy.getDynamicObjectCollection(
                    "overworktypes");

            DynamicObject dy;
            if (WTCCollections.isNotEmpty(otTypeCol)) {
                dy = otTypeCol.get(0);
            } else {
                dy = otTypeCol.addNew();
            }

            dy.set("fbasedataid", matchedType);
            model.setValue("overworktypes", otTypeCol, rowIndex);
            return true;
        }

        return false;
    }

    /**
     * 批量加班的加班类别匹配
     *
     * @param resp          规则响应
     * @param billDy        加班申请单
     * @param attFileBoId   考勤档案id
     * @param dutyDate      排班日期
     * @param otTypeDyArr   加班类别dy[]
     * @return 匹配的加班类别
     */
    private DynamicObject matchDateRangeForBatch(OtRuleResp resp, DynamicObject billDy,
                                                  long attFileBoId, LocalDate dutyDate,
                                                  DynamicObject[] otTypeDyArr) {
        if (otTypeDyArr == null || otTypeDyArr.length == 0) {
            return null;
        }

        // Candidate types are indexed by id, and duplicate ids keep the first object.
        Map<Long, DynamicObject> idAndOtTypeDys = Arrays.stream(otTypeDyArr)
                .collect(Collectors.toMap(d -> d.getLong("id"),
                        Function.identity(), (o1, o2) -> o1));

        Date dutyDateVal = WTCDateUtils.toDate(dutyDate);
        // The shift is fetched for this one attendance file on the single duty date. A null
        // response means no type can be matched.
        DutyShiftResponse shiftResp = ApplyUtil.getShift(Lists.newArrayList(attFileBoId),
                dutyDateVal, dutyDateVal);
        if (shiftResp == null) {
            return null;
        }

        List<DynamicObject> calDysArr = new ArrayList<>(10);
        List<OtRuleCalInfo> otRuleCalInfoParamsList = resp.getOtRuleCalInfoParams();

        // Rule entries without a calculation object are skipped. If none remain, no type is
        // matched.
        for (OtRuleCalInfo otRuleCalInfoParam : otRuleCalInfoParamsList) {
            DynamicObject ruleEntryCalDy = otRuleCalInfoParam.getRuleEntryCalDy();
            if (ruleEntryCalDy == null) {
                continue;
            }
            calDysArr.add(ruleEntryCalDy);
        }

        if (WTCCollections.isEmpty(calDysArr)) {
            return null;
        }

        List<RuleConditionBillDateRangeDto> dateRangeDtos = buildDateRangeDtos(calDysArr,
                shiftResp, dutyDateVal, billDy, attFileBoId);

        List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService
                .billDateRangeMatch(dateRangeDtos);

        // Results are indexed by dimension key, which buildDateRangeDtos sets to each calculation
        // entry's id as a string, so entry 12 is looked up as "12". Duplicate keys keep the first
        // result.
        Map<String, RuleConditionRetrieval> collect = ruleConditionRetrievals.stream().collect(
                Collectors.toMap(RuleConditionRetrieval::getDimensionKey, Function.identity(),
                        (o1, o2) -> o1));

        List<DynamicObject> matchCalDy = new ArrayList<>(10);
        for (DynamicObject dynamicObject : calDysArr) {
            RuleConditionRetrieval ruleConditionRetrieval = collect.get(
                    dynamicObject.getLong("id") + "");
            if (ruleConditionRetrieval != null && ruleConditionRetrieval.isMatchResult()) {
                matchCalDy.add(dynamicObject);
            }
        }

        // The winner is the first calculation entry, in rule order, whose date-range condition
        // matched and whose ottype is among the queried types. For example, with entries 11 and 12
        // where only 12 matched, 12's type is returned if it is in the array; otherwise the result
        // is null.
        for (DynamicObject calDy : calDysArr) {
            for (DynamicObject match : matchCalDy) {
                if (calDy.getLong("id")
                        != match.getLong("id")) {
                    continue;
                }
                Long otTypeId = WTCDynamicObjectUtils.getBaseDataId(match,
                        "ottype");
                if (idAndOtTypeDys.containsKey(otTypeId)) {
                    return idAndOtTypeDys.get(otTypeId);
                }
            }
        }

        return null;
    }

    /**
     * 构建规则条件DTO列表
     *
     * @param calDyArr   加班规则计算条目动态对象数组
     * @param shiftResp  排班信息响应
     * @param dutyDateVal 排班日期
     * @param billDy     申请单
     * @param attFileBoId 考勤档案boid
     * @return 规则条件DTO列表
     */
    private List<RuleConditionBillDateRangeDto> buildDateRangeDtos(List<DynamicObject> calDyArr,
                                                                   DutyShiftResponse shiftResp,
                                                                   Date dutyDateVal,
                                                                   DynamicObject billDy,
                                                                   long attFileBoId) {
        if (WTCCollections.isEmpty(calDyArr)) {
            return Collections.emptyList();
        }

        // Both the current shift history and the duty shift for the file and date are required.
        // Without either, no DTOs are built and nothing can match.
        Optional<Shift> currShiftHis = shiftResp.getCurrShiftHis(attFileBoId, dutyDateVal);
        Optional<DutyShift> dutyShiftOptional = shiftResp.getDutyShift(attFileBoId, dutyDateVal);
        if (!currShiftHis.isPresent() || !dutyShiftOptional.isPresent()) {
            return Collections.emptyList();
        }

        Shift shift = currShiftHis.get();
        DutyShift dutyShift = dutyShiftOptional.get();
        List<RuleConditionBillDateRangeDto> ruleRangeDtos = new ArrayList<>(10);

        BillAttFileService attFileService = new BillAttFileService();
        Map<Long, List<DynamicObject>> allAttFileVersion = attFileService.getAllAttFileVersion(Sets.newHashSet(attFileBoId));
        List<DynamicObject> attFileVersionInBo = allAttFileVersion.get(attFileBoId);
        if (attFileVersionInBo == null) {
            attFileVersionInBo = new ArrayList<>(10);
        }

        // Only attendance file versions not flagged as current are kept, and the one in effect on
        // the duty date is picked from them. With none left, the list is empty.
        List<DynamicObject> versionDyList = attFileVersionInBo.stream().filter(at -> !at.getBoolean(
                "iscurrentversion")).collect(Collectors.toList());

        if (WTCCollections.isEmpty(versionDyList)) {
            return Collections.emptyList();
        }

        Date startTime = null;
        Date endTime = null;

        // Start and end times are read from the first entry of the converted bill, using the field
        // names OTApplyBillAssemblyResultService reports for that bill. If either is missing, both
        // fall back to the duty date.
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        String entryName = entryInfoByType.get("ENTRY_NAME");
        String startTimeName = entryInfoByType.get("START_TIME_NAME");
        String endTimeName = entryInfoByType.get("END_TIME_NAME");

        DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(entryName);
        if (entryColl.size() >= 1) {
            DynamicObject entryDy = entryColl.get(0);
            startTime = entryDy.getDate(startTimeName);
            endTime = entryDy.getDate(endTimeName);
        }

        if (startTime == null || endTime == null) {
            startTime = dutyDateVal;
            endTime = dutyDateVal;
        }

        DynamicObject attFileVersionByDate = attFileService.getAttFileVersionByDate(versionDyList, dutyDateVal);

        // One DTO is built per calculation entry. Each carries that entry's date-range condition
        // and its parsed access info, plus the same time interval, duty date, bill and entry index
        // 0.
        for (DynamicObject calDy : calDyArr) {
            RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();

            String condition = calDy.getString("daterangecondition");
            dateRangeDto.setCondition(condition);
            dateRangeDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));

            TimeInterval timeInterval = OTApplyBillAssemblyResultService.getTimeInterval(dutyShift,
                    shift, startTime, endTime);
            dateRangeDto.setTimeInterval(timeInterval);

            dateRangeDto.setDutyDate(dutyDateVal);
            dateRangeDto.setBillDy(billDy);
            dateRangeDto.setEntryKey(entryName);
            dateRangeDto.setIndex(0);

            // The dimension key ties each result back to its calculation entry in
            // matchDateRangeForBatch, so it must stay the id as a string.
            dateRangeDto.setDimensionKey(calDy.getLong("id") + "");
            dateRangeDto.setBillBusType(UnifyBillEnum.OT.name());
            dateRangeDto.setAttFileV(attFileVersionByDate);

            ruleRangeDtos.add(dateRangeDto);
        }

        return ruleRangeDtos;
    }

    /**
     * 获得加班处理工具
     *
     * @param appId    应用id
     * @param authEntityId 实体id
     * @param billDys  单据列表
     * @return 加班处理工具
     */
    public static OTBillHelper getOtBillHelper(String appId, String authEntityId, DynamicObject[] billDys) {
        // The attributes point attendance file authorization at the attfilebasef7 field, the given
        // app id and the entity, and use the save operation key. The bills are passed through
        // getCurrentAndParentBills before the helper is built.
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
        attr.setAttFileF7AuthAppId(appId);
        attr.setAttFileF7AuthEntity(authEntityId);
        attr.setAttFileAuthField("attfilebasef7");
        attr.setOpKey("save");
        attr.setEntityNumber(authEntityId);
        return new OTBillHelper(OTApplyUtil.getCurrentAndParentBills(billDys), attr);
    }

    /**
     * 数据有效性
     *
     * @param dataEntity 单据数据
     * @return 校验结果
     */
    public BillResponse checkDataRule(DynamicObject dataEntity) {
        // The common batch checks run first, and their failure is returned as is. Only then is
        // each row checked for overtime type, start date and end date.
        BillResponse billResponse = BatchBillCommonHelper.checkDataRuleBase(dataEntity,
                BatchBillKDString.mustInput(BatchOtKDString.otInfo()));
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        DynamicObjectCollection otInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
        String preFailMsg = BatchBillKDString.errorPrefix();
        List<String> msgs = new ArrayList<>(otInfoColl.size());
        String otTypeName = BatchOtKDString.otType();
        String startTimeName = BatchOtKDString.startTime();
        String endTimeName = BatchOtKDString.endTime();
        // For each row, only the first missing field is reported, because of the continue after
        // each message. Each message starts with the error pattern filled with the file number and
        // name.
        for (int index = 0; index < otInfoColl.size(); index++) {
            DynamicObject entryDy = otInfoColl.get(index);
            String attFileName = entryDy.getString("attfilebasef7.textname");
            String attFileNumber = entryDy.getString("attfilebasef7.number");
            Object otType = entryDy.get("overworktypes");
            // The multi-select field answers an empty collection when nothing is chosen.
            if (otType == null || ((DynamicObjectCollection) otType).isEmpty()) {
                String msg = MessageFormat.format(preFailMsg, attFileNumber, attFileName)
                        + BatchBillKDString.mustInput(otTypeName);
                msgs.add(msg);
                continue;
            }
            Object startTime = entryDy.get(
                    "startdate");
            if (startTime == null) {
                String msg = MessageFormat.format(preFailMsg, attFileNumber, attFileName)
                        + BatchBillKDString.mustInput(startTimeName);
                msgs.add(msg);
                continue;
            }
            Object endTime = entryDy.get("enddate");
            if (endTime == null) {
                String msg = MessageFormat.format(preFailMsg, attFileNumber, attFileName)
                        + BatchBillKDString.mustInput(endTimeName);
                msgs.add(msg);
            }
        }
        // All row messages are collected before the response is marked failed, so one call reports
        // every incomplete row.
        if (WTCCollections.isNotEmpty(msgs)) {
            billResponse.setSuccess(false);
            billResponse.setMessage(msgs);
        }
        return billResponse;
    }

    /**
     * 缓存批量加班申请各条目的申请时长
     *
     * @param view 单据视图
     */
    public void cacheEntryApplyTime(IFormView view) {
        // Cancelled rows write nothing. The key depends only on the row index, so when a row has
        // several sub-entries, the last one's intottime is what stays cached.
        DynamicObjectCollection entityColl = view.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity");
        for (int entryIndex = 0; entryIndex < entityColl.size(); entryIndex++) {
            DynamicObject entryDy = entityColl.get(entryIndex);
            if (entryDy.getBoolean("iscancel")) {
                continue;
            }
            DynamicObjectCollection subEntrys = entryDy.getDynamicObjectCollection(
                    "subentryentity");
            for (int subEntryIndex = 0; subEntryIndex < subEntrys.size(); subEntryIndex++) {
                DynamicObject subEntry = subEntrys.get(subEntryIndex);
                int otTime = subEntry.getInt("intottime");
                String cacheKey = CACHE_KEY_PREFIX + entryIndex;
                view.getPageCache().put(cacheKey, String.valueOf(otTime));
            }
        }
    }

    /**
     * 使用缓存: 刷新条目申请时长
     *
     * @param view      单据视图
     * @param entryDy   条目实体
     * @param entryIndex 条目序号
     */
    public void refreshEntryApplyTime(IFormView view, DynamicObject entryDy, int entryIndex) {
        IDataModel model = view.getModel();
        // A cached value, if present, is used as is. Otherwise the duration is computed from the
        // first sub-entry's dates and then cached, so later calls for this row reuse it.
        String cacheKey = CACHE_KEY_PREFIX + entryIndex;
        int newSubEntryIndex = 0;
        String cacheStr = view.getPageCache().get(cacheKey);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            int otTime = Integer.parseInt(cacheStr);
            updateEntryOtTime(entryIndex, model, otTime, newSubEntryIndex);
            return;
        }

        DynamicObject newSubEntry = entryDy.getDynamicObjectCollection(
                "subentryentity").get(newSubEntryIndex);
        Date startTime = newSubEntry.getDate("otstartdate");
        Date endTime = newSubEntry.getDate("otenddate");
        int intOtTime = OTBillHelper.getIntSdTime(startTime, endTime);
        updateEntryOtTime(entryIndex, model, intOtTime, newSubEntryIndex);
        view.getPageCache().put(cacheKey, String.valueOf(intOtTime));
    }

    private static void updateEntryOtTime(int entryIndex, IDataModel model, int otTime, int newSubEntryIndex) {
        // Non-positive durations change nothing, so a cached 0 leaves the row's existing values.
        // Otherwise empty text falls back to 0, and both the sub-entry at newSubEntryIndex and the
        // detail row receive the text and the integer.
        if (otTime <= 0) {
            return;
        }
        String otTimeStr = OTBillHelper.getTimeBySec(otTime);
        if (otTimeStr == null || otTimeStr.isEmpty()) {
            otTimeStr = STR_ZERO_TIME;
        }
        model.setValue("ottime", otTimeStr,
                newSubEntryIndex, entryIndex);
        model.setValue("intottime", otTime,
                newSubEntryIndex, entryIndex);
        model.setValue("applytimetxt", otTimeStr,
                entryIndex);
        model.setValue("applytime", otTime,
                entryIndex);
    }

    /**
     * 设置加班申请时长文本值
     * <br/> @param model 模型
     */
    public void setOtTimeText(IDataModel model) {
        // Works on the header starttime and endtime fields rather than on rows. A non-positive
        // duration shows a dash.
        DynamicObject dataEntity = model.getDataEntity(true);
        Date startTime = dataEntity.getDate("starttime");
        Date endTime = dataEntity.getDate("endtime");
        int intOtTime = OTBillHelper.getIntSdTime(startTime, endTime);
        if (intOtTime > 0) {
            String applyTimeStr = OTBillHelper.getTimeBySec(intOtTime);
            model.setValue("applytimetxt", applyTimeStr);

        } else {
            model.setValue("applytimetxt", "-");
        }
    }

    /**
     * 缓存批量加班申请条目的日期和加班类别字段
     *
     * @param view  单据视图
     * @param index 条目序号
     */
    public void cacheEntryFields(IFormView view, int index) {
        DynamicObjectCollection entityColl = view.getModel().getDataEntity().getDynamicObjectCollection(
                "entryentity");

        // Invalid indexes and cancelled rows are not cached.
        if (index < 0 || index >= entityColl.size()) {
            return;
        }

        DynamicObject entryDy = entityColl.get(index);
        if (entryDy.getBoolean("iscancel")) {
            return;
        }

        Map<String, String> cacheMap = getEntryFieldsCacheMap(view);
        String key = String.valueOf(index);

        // A row already in the map is not overwritten, so the cached values stay the ones captured
        // the first time.
        if (cacheMap.containsKey(key)) {
            return;
        }

        Date startDate = entryDy.getDate("startdate");
        Date endDate = entryDy.getDate("enddate");
        DynamicObjectCollection otType = entryDy.getDynamicObjectCollection("overworktypes");
        BatchOtEntryCacheVo cacheVo = new BatchOtEntryCacheVo(startDate, endDate, otType);

        // The map is read, changed and written back as a whole, because getEntryFieldsCacheMap
        // returns a copy.
        cacheMap.put(key, cacheVo.toCacheString());
        view.getPageCache().put(CACHE_ENTRY_FIELDS_PREFIX, SerializationUtils.toJsonString(cacheMap));
    }

    /**
     * 恢复批量加班申请条目的日期和加班类别字段
     *
     * @param view   单据视图
     * @param entryIndex 条目index，负数表示恢复所有已缓存条目
     */
    public void restoreEntryFields(IFormView view, int entryIndex) {
        Map<String, String> cacheMap = getEntryFieldsCacheMap(view);

        // A non-negative index restores just that row, and a missing cache entry is passed on as
        // null. A negative index restores every row in the cached map, using the parsed integer
        // keys.
        if (entryIndex >= 0) {
            restoreOneEntry(view.getModel(), cacheMap.get(String.valueOf(entryIndex)), entryIndex);
            return;
        } else {
            for (Map.Entry<String, String> entry : cacheMap.entrySet()) {
                int idx = Integer.parseInt(entry.getKey());
                restoreOneEntry(view.getModel(), entry.getValue(), idx);
            }
        }


    }

    /**
     * 恢复一条条目的字段
     *
     * @param model      模型
     * @param cacheJson  缓存JSON字符串
     * @param entryIndex 条目索引
     */
    private void restoreOneEntry(IDataModel model, String cacheJson, int entryIndex) {
        // A missing or unparsable cache string yields null and leaves the row untouched. Dates are
        // restored only when they are non-null.
        BatchOtEntryCacheVo cacheVo = BatchOtEntryCacheVo.fromCacheString(cacheJson);
        if (cacheVo == null) {
            return;
        }
        if (cacheVo.getStartDate() != null) {
            model.setValue("startdate", cacheVo.getStartDate(), entryIndex);
        }
        if (cacheVo.getEndDate() != null) {
            model.setValue("enddate", cacheVo.getEndDate(), entryIndex);
        }

        // The overtime type id is read separately from the cache string. A bare wtbd_ottype object
        // carrying only that id goes into the first element of the row's collection, and the
        // collection is then set on the model.
        String overworkTypeId = BatchOtEntryCacheVo.extractOverworkTypeId(cacheJson);
        if (HRStringUtils.isNotEmpty(overworkTypeId)) {
            MainEntityType otEntityType = MetadataServiceHelper.getDataEntityType("wtbd_ottype");
            DynamicObject baseData = new DynamicObject(otEntityType);
            baseData.set("id", Long.parseLong(overworkTypeId));
            DynamicObject entryEntity = model.getDataEntity().getDynamicObjectCollection("entryentity").get(entryIndex);
            DynamicObjectCollection otTypeCol = entryEntity.getDynamicObjectCollection("overworktypes");
            DynamicObject dy;
            if (WTCCollections.isNotEmpty(otTypeCol)) {
                dy = otTypeCol.get(0);
            } else {
                dy = otTypeCol.addNew();
            }
            dy.set("fbasedataid", baseData);
            cacheVo.setOverworkType(otTypeCol);
            model.setValue("overworktypes", cacheVo.getOverworkType(), entryIndex);
        }

    }

    /**
     * 从缓存获取条目字段映射
     *
     * @param view 单据视图
     * @return 缓存映射
     */
    private Map<String, String> getEntryFieldsCacheMap(IFormView view) {
        // Always returns a new mutable HashMap, empty when nothing is cached or the JSON parses to
        // null. Callers may change it freely but must write it back to keep the changes.
        String cacheStr = view.getPageCache().get(CACHE_ENTRY_FIELDS_PREFIX);
        if (HRStringUtils.isNotEmpty(cacheStr)) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = SerializationUtils.fromJsonString(cacheStr, Map.class);
            if (map != null) {
                return new HashMap<>(map);
            }
        }
        return new HashMap<>();
    }

    /**
     * 获得批量加班的行政组织限制
     *
     * @param adminOrgId 行政组织id
     * @return Set<Long> 能操作的行政组织id
     */
    public Set<Long> getBatchOtLimitAdminOrg(long adminOrgId) {
        // Returns a set holding just the given organization when
        // kd.wtc.wtom.batchot.adminorg.control is true or unset, and an empty set when it is
        // false. For example, 100 yields {100} or {}.
        Set<Long> subOrgIdSet = Sets.newHashSet(adminOrgId);
        WTCParam wtcParamWithProjectCompat =
                WTCAppContextHelper.getWTCParamWithProjectCompat();
        Boolean isLimitByAdminOrg =
                wtcParamWithProjectCompat.getBoolean(
                        "kd.wtc.wtom.batchot.adminorg.control", Boolean.TRUE);
        boolean isLimit = Boolean.TRUE.equals(isLimitByAdminOrg);

        if (!isLimit) {
            subOrgIdSet = Sets.newHashSet();
        }

        return subOrgIdSet;
    }

    /**
     * 处理加班类别F7选择事件
     *
     * @param evt       事件对象
     * @param formView  表单视图
     * @param dataModel 模型
     */
    public void handleOtTypeF7(BeforeF7SelectEvent evt, IFormView formView, IDataModel dataModel) {
        // An organization must be chosen first; otherwise a business exception stops the
        // selection. The base filter keeps valid-status records and adds the organization's
        // base-data filter when one exists.
        String key = ((Control) evt.getSource()).getKey();
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        QFilter filter = WTCHisServiceHelper.statusValidQFilter();
        DynamicObject orgDy = dataEntity.getDynamicObject("org");

        if (orgDy == null) {
            throw new KDBizException(
                    ResManager.loadKDString("请先选择考勤管理组织。", "VaApplyService_08",
                            "wtc-wtabm-formplugin", new Object[0]));
        }

        QFilter baseDataFilter
                = BaseDataServiceHelper.getBaseDataFilter(
                        "wtbd_ottype", orgDy.getLong("id"));
        if (baseDataFilter != null) {
            filter.and(baseDataFilter);
        }
        List<QFilter> filters = Lists.newArrayListWithExpectedSize(2);
        filters.add(filter);

        DynamicObjectCollection oTInfoColl = dataEntity.getDynamicObjectCollection(
                "entryentity");
        // Only the overworktypes control gets a per-row filter, built from the row's duty date or
        // rule data. Other keys get only the organization filter.
        if (WTCStringUtils.equals(key, "overworktypes")) {
            int row = evt.getRow();
            DynamicObject entryDy = oTInfoColl.get(row);
            if (entryDy == null) {
                return;
            }
            QFilter qFilter = buildOtTypeFilter(formView, dataModel, orgDy, entryDy, row);
            filters.add(qFilter);
        }

        // The filters are appended to the list's existing QFilters, and the list is ordered by
        // number.
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().addAll(filters);
        showParameter.getListFilterParameter().setOrderBy("number");
    }

    /**
     * 构建加班类型过滤条件
     *
     * @param formView   视图
     * @param dataModel  数据模型
     * @param orgDy      考勤管理组织实体
     * @param entryDy    加班申请实体
     * @param row        第n条
     * @return QFilter
     */
    private QFilter buildOtTypeFilter(IFormView formView, IDataModel dataModel, DynamicObject orgDy,
                                      DynamicObject entryDy, int row) {
        // The row's attendance file object supplies the id for rule matching, 0 before one is
        // chosen. A non-null change-set filter narrows the result further in both branches.
        DynamicObject attFileDy = entryDy.getDynamicObject("attfile");
        long attFileId = (attFileDy == null) ? 0L : attFileDy.getLong("id");
        long orgId = (orgDy == null) ? 0L : orgDy.getLong("id");
        QFilter changeSetFilter = buildChangeSetFilter(dataModel, entryDy, row, attFileId);

        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection(
                "subentryentity");
        if (WTCCollections.isEmpty(subEntryColl)) {
            return null;
        }
        DynamicObject subEntry = subEntryColl.get(0);
        // With a duty date on the first sub-entry, allowed types come from the rules matched for
        // that date. Without one, the row is converted and every overtime type the helper reports
        // for the bill is allowed.
        Date parentBillDate = subEntry.getDate("otdutydate");
        LocalDate selectDate = WTCDateUtils.toLocalDate(parentBillDate);
        if (selectDate != null) {
            List<OtRuleResp> otMatchRule = OTApplyBillCommonService.getInstance().getOtMatchRule(entryDy,
                    row, Sets.newHashSet(selectDate), attFileId);
            QFilter qFilter = OTApplyBillCommonService.getInstance().selectOtTypeByDate(otMatchRule, orgId);
            if (changeSetFilter != null) {
                qFilter.and(changeSetFilter);
            }
            return qFilter;
        } else {
            DynamicObject billDy = BatchOtModelTransferUtil
                    .transferSingleEntryToOtApply(entryDy, dataModel.getDataEntity(true));
            OTBillHelper otBillHelper = BatchOtApplyService.getOtBillHelper(
                    BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView),
                    formView.getEntityId(), new DynamicObject[]{billDy});
            Set<Long> allOTType = otBillHelper.getAllOTType(billDy);
            QFilter qFilter = new QFilter("id", "in", allOTType);
            if (changeSetFilter != null) {
                qFilter.and(changeSetFilter);
            }
            return qFilter;
        }

    }

    /**
     * 如果是变更单的话，进行变更范围过滤
     *
     * @param dataModel 数据模型
     * @return QFilter
     */
    private QFilter buildChangeSetFilter(IDataModel dataModel, DynamicObject entryDy,
                                          int row, long attFileId) {
        // Only change bills have a nonzero parent. The parent row at the same index is used, so
        // rows are matched by position with the parent bill.
        long parentId = dataModel.getDataEntity().getLong("parent");
        if (parentId == 0) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_batchotapply");
        DynamicObject parentBillDy = serviceHelper.loadSingle(parentId);
        if (parentBillDy == null) {
            return null;
        }
        DynamicObjectCollection parentEntryColl = parentBillDy.getDynamicObjectCollection(
                "entryentity");
        if (parentEntryColl == null || row >= parentEntryColl.size()) {
            return null;
        }
        DynamicObject parentEntry = parentEntryColl.get(row);
        DynamicObjectCollection parentSubEntryColl = parentEntry.getDynamicObjectCollection(
                "subentryentity");
        if (WTCCollections.isEmpty(parentSubEntryColl)) {
            return null;
        }
        DynamicObject parentSubEntry = parentSubEntryColl.get(0);
        Date parentBillDate = parentSubEntry.getDate("otdutydate");
        Date parentBillStartDate = parentSubEntry.getDate("otstartdate");
        Date parentBillEndDate = parentSubEntry.getDate("otenddate");
        // The change range is computed only when the parent row had an overtime type. Rules are
        // matched for the parent's duty date, and the range uses the parent's start, end and type
        // id.
        Long parentOtTypeId = getFirstOtTypeId(parentEntry);
        if (parentOtTypeId != null && !parentOtTypeId.equals(0L)) {
            List<OtRuleResp> parentOtRuleResps = OTApplyBillCommonService.getInstance().getOtMatchRule(parentEntry,
                    row, Sets.newHashSet(WTCDateUtils.toLocalDate(parentBillDate)), attFileId);
            return OTApplyBillCommonService.getInstance().selectOtChangeTypeByDate(parentOtRuleResps,
                    parentBillStartDate, parentBillEndDate, parentOtTypeId);
        }
        return null;
    }

    /**
     * 获取条目中的加班类型ID
     *
     * @param entryDy 条目实体
     * @return 加班类型ID
     */
    private Long getFirstOtTypeId(DynamicObject entryDy) {
        // Returns the id of the first selected overtime type, or null when the collection or its
        // base data object is absent. An id of 0 is returned as is.
        DynamicObjectCollection vaTypeColl = entryDy.getDynamicObjectCollection("overworktypes");
        if (vaTypeColl == null || vaTypeColl.isEmpty()) {
            return null;
        }
        DynamicObject fbasedataid = vaTypeColl.get(0).getDynamicObject("fbasedataid");
        if (fbasedataid == null) {
            return null;
        }
        return fbasedataid.getLong("id");
    }

    /**
     * 重新刷新补偿类型
     *
     * @param view 单据视图
     * @return 每条明细员工是否自主选择
     */
    public Map<Integer, Boolean> refreshAllBatchCompensate(IFormView view) {
        Map<Integer, Boolean> result = new HashMap<>(16);
        IDataModel model = view.getModel();

        // Recalculation runs only for bill status A or G, or for a change bill; otherwise an empty
        // map is returned.
        String status = (String) model.getValue("billstatus");
        DynamicObject dataEntity = model.getDataEntity();
        boolean isChange = dataEntity.get("ischangebill") != null
                && dataEntity.getBoolean("ischangebill");
        boolean needRecalc= HRStringUtils.equals(status, "A")
                || HRStringUtils.equals(status, "G")
                    || isChange;
        if (!needRecalc) {
            return result;
        }

        DynamicObjectCollection entryColl = model.getEntryEntity(
                "entryentity");

        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
        String entityId = view.getEntityId();

        List<DynamicObject> billDyList = new ArrayList<>(entryColl.size());
        List<Integer> validIndexList = new ArrayList<>(entryColl.size());

        // Skips rows without a sub-entry, an overtime type or a duty date, and rows that fail
        // conversion. validIndexList keeps the original row index of each converted bill, in
        // order.
        for (int i = 0; i < entryColl.size(); i++) {
            DynamicObject entryDy = entryColl.get(i);
            DynamicObjectCollection subColl = entryDy.getDynamicObjectCollection(
                    "subentryentity");
            if (WTCCollections.isEmpty(subColl)) {
                continue;
            }
            DynamicObject subEntryDy = subColl.get(0);
            if (subEntryDy.getDynamicObject("sdottype") == null
                    || subEntryDy.getDate("otdutydate") == null) {
                continue;
            }

            DynamicObject billDy = BatchOtModelTransferUtil.transferSingleEntryToOtApply(entryDy, dataEntity);
            if (billDy != null) {
                billDyList.add(billDy);
                validIndexList.add(i);
            }
        }

        if (billDyList.isEmpty()) {
            return result;
        }

        DynamicObject[] billDyArray = billDyList.toArray(new DynamicObject[0]);
        // One helper evaluates all converted bills together, and its result is read by position in
        // the array.
        OTBillHelper helper = getOtBillHelper(appId, entityId, billDyArray);
        Map<Integer, Boolean> empChoseMap = helper.batchIsEmpChose(billDyArray);

        // Array positions are mapped back to row indexes, defaulting to false. For example, with
        // rows 0 to 3 and row 1 skipped, positions 0, 1 and 2 map to rows 0, 2 and 3.
        for (int j = 0; j < validIndexList.size(); j++) {
            int entryIndex = validIndexList.get(j);
            Boolean isEmpChoice = empChoseMap.getOrDefault(j, Boolean.FALSE);
            result.put(entryIndex, isEmpChoice);
        }

        return result;
    }

    /**
     * 应用补偿类型enable状态
     *
     * @param view           单据视图
     * @param compenStatus   补偿类型状态
     */
    public void applyBatchCompensateEnable(IFormView view, Map<Integer, Boolean> compenStatus) {
        // With no statuses, the entry grid is only refreshed. Otherwise each listed row's
        // compensation column is enabled only when its flag is true and the row is not cancelled,
        // and rows absent from the map keep their current state.
        if (compenStatus == null || compenStatus.isEmpty()) {
            view.updateView("entryentity");
            return;
        }
        DynamicObjectCollection entryColl = view.getModel().getEntryEntity(
                "entryentity");

        for (Map.Entry<Integer, Boolean> entry : compenStatus.entrySet()) {
            int rowIndex = entry.getKey();
            if (rowIndex < 0 || rowIndex >= entryColl.size()) {
                continue;
            }

            boolean rowCancel = entryColl.get(rowIndex).getBoolean(
                    "iscancel");
            if (rowCancel) {
                view.setEnable(Boolean.FALSE, rowIndex, "entrycompentype");
                continue;
            }
            Boolean isEmpChoice = entry.getValue();
            view.setEnable(Boolean.TRUE.equals(isEmpChoice), rowIndex, "entrycompentype");
        }

        // The grid is refreshed once, after all enable states are set.
        view.updateView("entryentity");
    }
}
