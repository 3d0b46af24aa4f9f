/*
 * Supports overtime application bills and their change bills on desktop and mobile forms. It sets
 * form captions, works out each row's attendance date, picks an overtime type for a row from the
 * matched overtime rules, controls which row operations are shown or enabled, and runs must-input,
 * frozen and archive-control checks. Type selection runs setTypeAfterChoseDate, then
 * selectedEntryTime, getOtMatchRule, selectOtTypeByDate and matchDateRange with
 * handleRuleCondition, and ends in setOtType, each step feeding the next. Archive control needs
 * genArchControlVO to fill the parent bill and OTBillHelper before archControlLockEntry uses them.
 * The class keeps no instance state, and getEffectCardInfo and getCardPointKey share one key
 * format for sign points per file and day.
 */
package kd.wtc.wtom.business.web;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtom.business.common.OtRuleCalInfo;
import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.wtc.wtbd.common.enums.ot.OtCompentEnum;
import kd.wtc.wtbs.business.bill.BillChangeDetailService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.rulecondition.RuleConditionRetrieval;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillDateRangeDto;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionBillMatchService;
import kd.wtc.wtbs.business.rulecontrol.ConditionValidateService;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.signcard.SignCardHelper;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.TimeInterval;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.BillEntryChgDetailVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtom.business.OTApplyBillAssemblyResultService;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.model.OtArchCtrlViewVo;
import kd.wtc.wtom.business.sdk.OTApplyHelper;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

public class OTApplyBillCommonService {
    private static final Log LOG = LogFactory.getLog(OTApplyBillCommonService.class);
    /**
     * Single shared instance returned by getInstance. The class has no instance fields, so sharing
     * it across callers carries no per-call state.
     */
    private static final OTApplyBillCommonService otCommonService = new OTApplyBillCommonService();

    @SdkDeprecated
    public static OTApplyBillCommonService getInstance() {
        return otCommonService;
    }

    /**在加班申请界面显示前的处理
     * @param billShowParameter billShowParameter
     */
    @SdkDeprecated
    public void preOpenFormOfSetCaption(BillShowParameter billShowParameter) {
        // Only existing bills, where a primary key is set, get a caption. New bills keep whatever
        // caption the form already has.
        Object pkId = billShowParameter.getPkId();
        if (pkId != null) {
            // 主键存在的情况下，是查询、编辑的情况
            String caption;
            String formId = billShowParameter.getFormId();
            // Each known form id picks its caption text. Any other form id returns before the
            // query and leaves the caption unchanged.
            if (HRStringUtils.equals("wtom_overtimeapplybill", formId)) {
                caption = OTKdStringHelper.forOther();
            } else if (HRStringUtils.equals("wtom_otbillchange", formId)) {
                caption = OTKdStringHelper.forOtherChange();
            } else if (HRStringUtils.equals("wtom_otbillself", formId)) {
                caption = OTKdStringHelper.self();
            } else if (HRStringUtils.equals("wtom_otselfbillchange", formId)) {
                caption =  OTKdStringHelper.selfChange();
            } else {
                return;
            }

            // The record is always loaded from the overtime apply bill entity, whatever the form
            // id. The attendance file's localized name is appended after a dash, giving the
            // caption, then "-", then the name.
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
            DynamicObject dy = helper.queryOne(pkId);
            DynamicObject attFile = dy.getDynamicObject("attfile");
            if (attFile != null) {
                caption += "-" + attFile.getLocaleString("name");
            }
            billShowParameter.setCaption(caption);
        }
    }

    public String noEffStr() {
        return "0";
    }

    /**
     * Fills every row of the given entry whose comKey reference is empty with the pk of
     * OtCompentEnum.EMPTY and leaves filled rows alone. A null or empty entry does nothing.
     */
    public void setComType(IDataModel model, String entityKey, String comKey) {
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObjectCollection scEntity = dataEntity.getDynamicObjectCollection(entityKey);
        if (scEntity == null || scEntity.isEmpty()) {
            return;
        }
        // index counts every row, filled or not, so it stays equal to the row's position, which is
        // what setValue expects.
        int index = 0;
        for (DynamicObject sc : scEntity) {
            DynamicObject comType = sc.getDynamicObject(comKey);
            if (comType == null) {
                model.setValue(comKey, OtCompentEnum.EMPTY.getPkId(), index);
            }
            index++;
        }
    }

    /**获取指定行考勤日期的方法
     * @param formView 加班申请-formView
     * @param index 行
     * @return index行的考勤日期
     */
    public LocalDate selectedEntryTime(IFormView formView, int index) {
        // Returns null for a missing view, an out-of-range row, missing or reversed times, or an
        // apply type other than the two handled here.
        if (formView == null) {
            return null;
        }
        DynamicObject billDy = formView.getModel().getDataEntity(true);
        String otApplyType = billDy.getString("otapplytype");
        LocalDate result = null;
        // For continuous overtime the attendance date is not stored on the row, so OTBillHelper
        // derives it from the bill and the row index.
        if (HRStringUtils.equals(otApplyType, OtApplyTypeEnum.OT_SD.getNum())){
            //连续加班：根据开始、结束时间计算考勤日期
            DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
            // A row index past the end returns null. For example, size 2 with index 2 gives 2 < 3.
            if (entryColl.size() < index + 1) {
                return null;
            }

            Date start = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode())
                    .get(index).getDate("otstartdate");
            Date end = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode())
                    .get(index).getDate("otenddate");

            // A start after the end is rejected before any helper is built, so getDutyDate only
            // ever sees ordered times.
            if (start == null || end == null || start.after(end)) {
                return null;
            }
            // The attributes describe a save on the overtime apply bill, so the helper checks the
            // attendance file with the view's check-right app id and the current entity id.
            UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
            attr.setAttFileF7AuthAppId(formView.getFormShowParameter().getCheckRightAppId());
            attr.setAttFileF7AuthEntity("wtom_overtimeapplybill");
            attr.setAttFileAuthField("attfilebasef7");
            attr.setOpKey("save");
            attr.setEntityNumber(formView.getEntityId());
            OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{billDy}, attr);
            BillCheckResult dutyDateResult = otBillHelper.getDutyDate(billDy, index);
            // A failed check and a null date both lead to null, with a warning that logs the row's
            // start and end.
            if (dutyDateResult == null || !dutyDateResult.isVerifyResult()) {
                LOG.warn("OTApplyBillCommonService_selectedEntryTime cant not calculate dutyDate,startDate={},endDate = {}", start, end);
                return null;
            }
            Date dutydate = (Date) dutyDateResult.getData();
            if (dutydate == null) {
                LOG.warn("OTApplyBillCommonService_selectedEntryTime cant not calculate dutyDate result,startDate={},endDate = {}", start, end);
                return null;
            }
            return WTCDateUtils.toLocalDate(dutydate);
        }else if (HRStringUtils.equals(otApplyType, OtApplyTypeEnum.OT_SC.getNum())){
            //顺次加班：取每一行选择的加班日期
            DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
            // Same range guard as above. Here the row's own otdate is the attendance date, and a
            // blank date leaves the result null.
            if (entryColl.size() < index + 1) {
                return null;
            }
            Date dutyDate = billDy.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode())
                    .get(index).getDate("otdate");
            if (dutyDate != null) {
                result = WTCDateUtils.toLocalDate(dutyDate);
            }
        }

        return result;
    }

    /**控制变更单分录操作列的显示
     * @param model 模型
     * @param view 视图
     */
    public void setOpLineVisible(IDataModel model, IFormView view) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_otbillchange");
        //父单据
        if (model.getDataEntity().getLong("parent") == 0) {
            return;
        }
        // The parent is loaded from the change-bill entity and its sdentry rows are compared with
        // the current rows, together with the view's extension fields. This yields change details
        // keyed by current row id.
        DynamicObjectCollection preEntryEntity = serviceHelper.loadSingle(
                model.getDataEntity().getLong("parent")).getDynamicObjectCollection("sdentry");
        //子
        DynamicObjectCollection entryEntity = model.getEntryEntity("sdentry");
        List<String> extFields = BillCommonService.getInstance().getExtFields(view);
        Map<Long, List<BillEntryChgDetailVo>> changeDetails =
                BillChangeDetailService.getOtBillEntryChgDetailVos(preEntryEntity, entryEntity, extFields);
        EntryGrid entryGrid = view.getControl("sdentry");

        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            // Row status is applied first, so the per-row operation items set below match the
            // row's cancel flag.
            BillUnifyService.setBillEntryStatus(view, "sdentry", "iscancel", i);
            // Active rows show delete and hide revoke-cancel, and show changed-detail only when
            // their id has a non-empty detail list. Cancelled rows get the reverse for delete and
            // revoke-cancel, and their changed-detail item is left as it was.
            if (!entry.getBoolean("cancelstatus")) {
                entryGrid.showOperateItems("operationcolumnap", i, Lists.newArrayList(new String[]{"deleterow"}));
                entryGrid.hideOperateItems("operationcolumnap", i, Lists.newArrayList(new String[]{"revokecancel"}));
                if (changeDetails.get(entry.getLong("id")) != null && !changeDetails.get(entry.getLong("id")).isEmpty()) {
                    entryGrid.showOperateItems("operationcolumnap", i, Lists.newArrayList(new String[]{"changeddetail"}));
                } else {
                    entryGrid.hideOperateItems("operationcolumnap", i, Lists.newArrayList(new String[]{"changeddetail"}));
                }
            } else {
                entryGrid.hideOperateItems("operationcolumnap", i, Lists.newArrayList(new String[]{"deleterow"}));
                entryGrid.showOperateItems("operationcolumnap", i, Lists.newArrayList(new String[]{"revokecancel"}));
            }
        }
        // Refreshes the grid so the per-row operation changes reach the client.
        view.updateView("sdentry");
    }

    /**控制移动端变更单分录按钮的显示与可用
     * @param model 模型
     * @param view 视图
     */
    public void setMobOpLineVisible(IDataModel model, IFormView view) {
        // Mobile counterpart of setOpLineVisible. It uses the same parent comparison, but on a
        // card entry, where child controls are shown, hidden, enabled or disabled per row.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtom_otselfbillchange");
        // 父单据
        if (model.getDataEntity().getLong("parent") == 0) {
            return;
        }
        DynamicObjectCollection preEntryEntity = serviceHelper.loadSingle(
                model.getDataEntity().getLong("parent")).getDynamicObjectCollection("sdentry");
        // 子
        DynamicObjectCollection entryEntity = model.getEntryEntity("sdentry");
        List<String> extFields = BillCommonService.getInstance().getExtFields(view);
        Map<Long, List<BillEntryChgDetailVo>> changeDetails =
                BillChangeDetailService.getOtBillEntryChgDetailVos(preEntryEntity, entryEntity, extFields);
        CardEntry entryGrid = view.getControl("sdentry");

        for (int i = 0; i < entryEntity.size(); i++) {
            DynamicObject entry = entryEntity.get(i);
            // Active rows get the button panel and editable card panels. Cancelled rows show only
            // revoke-cancel, hide changed-detail and lock the same four panels.
            if (!entry.getBoolean("cancelstatus")) {
                entryGrid.setChildVisible(true,i,"buttonap");
                entryGrid.setChildVisible(false,i,"revokecancel");
                if (changeDetails.get(entry.getLong("id")) != null && !changeDetails.get(entry.getLong("id")).isEmpty()
                        && !entry.getBoolean("cancelstatus")) {
                    entryGrid.setChildVisible(true,i,"changeddetail");
                } else {
                    entryGrid.setChildVisible(false,i,"changeddetail");
                }
                entryGrid.setChildEnable(true,i,new String[]{"cardentryflextype","cardentryflexpanelap51","cardentryflexpanelap61","cardentryflexpanelap71"});
            } else {
                entryGrid.setChildVisible(true,i,"revokecancel");
                entryGrid.setChildVisible(false,i,"buttonap");
                entryGrid.setChildVisible(false,i,"changeddetail");
                entryGrid.setChildEnable(false,i,new String[]{"cardentryflextype","cardentryflexpanelap51","cardentryflexpanelap61","cardentryflexpanelap71"});
            }
        }
    }


    /**根据加班规则过滤加班类型
     * @param ruleResps 规则参数
     * @param orgId 组织id
     * @return 加班类型过滤条件
     */
    public QFilter selectOtTypeByDate(List<OtRuleResp> ruleResps, long orgId) {

        // No rules means no restriction: the filter only excludes id 0, and no status or org
        // filter is added.
        if (WTCCollections.isEmpty(ruleResps)) {
            return new QFilter("id", "!=", 0L);
        }

        //加班类型Ids
        Set<Long> otTypeIds = new HashSet<>(16);
        for (OtRuleResp ruleResp : ruleResps) {
            List<OtRuleCalInfo> otRuleCalInfoParams = ruleResp.getOtRuleCalInfoParams();
            if (WTCCollections.isEmpty(otRuleCalInfoParams)) {
                continue;
            }
            for (OtRuleCalInfo otRuleCalInfoParam : otRuleCalInfoParams) {
                DynamicObject ruleEntryCalDy = otRuleCalInfoParam.getRuleEntryCalDy();
                if (ruleEntryCalDy == null) {
                    continue;
                }
                // Rule entries with no type or type id 0 are skipped, and repeated ids collapse in
                // the set.
                Long otType = WTCDynamicObjectUtils.getBaseDataId(ruleEntryCalDy,"ottype");
                if (otType != null && !otType.equals(0L)) {
                    otTypeIds.add(otType);
                }
            }
        }

        QFilter first = new QFilter("id", "!=", 0L);
        // When rules exist but none yields a type, id = 0 is combined with id != 0, so the query
        // returns no rows instead of falling back to all types.
        if (!WTCCollections.isEmpty(otTypeIds)) {
            first.and(new QFilter("id", "in", otTypeIds));
        }else{
            first.and(new QFilter("id", "=", 0L));
        }

        // The valid-status and org base-data filters are added in both cases, so only types usable
        // by orgId can match.
        first.and(WTCHisServiceHelper.statusValidQFilter());
        //组织
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_ottype", orgId);
        return first.and(baseDataFilter);
    }


    /**加班规则匹配
     * @param otBillDy 加班申请单
     * @param queryIndex 加班申请单行索引
     * @param dates 日期
     * @param attFileBoId 考勤档案id
     * @return 加班规则返回对象
     */
    public List<OtRuleResp> getOtMatchRule(DynamicObject otBillDy, int queryIndex, Set<LocalDate> dates, long attFileBoId) {
        // Builds one OtRuleQuery per date, all sharing the bill and row index, and sends them to
        // OTApplyHelper in one batch. A null or empty date set returns an empty list without any
        // lookup.
        if (WTCCollections.isEmpty(dates)) {
            return Collections.emptyList();
        }
        OTApplyHelper helper = new OTApplyHelper();

        List<OtRuleQuery> queries = new ArrayList<>(10);
        for (LocalDate date : dates) {
            OtRuleQuery query = new OtRuleQuery(attFileBoId,WTCDateUtils.toDate(date), null);
            query.setOtBillDy(otBillDy);
            query.setEntryIndex(queryIndex);
            queries.add(query);
        }
        return helper.fillOTRuleInfo(queries);
    }


    /**根据日期自动选择加班类型
     * @param billView 加班申请单-View
     * @param changeIndex 改变加班申请单行索引
     * @return true:发生了改变加班类型的话,否则 false
     */
    public boolean setTypeAfterChoseDate(IFormView billView,Integer changeIndex) {
        // Returns false without changes when the view is missing or the index equals -1.
        if (billView==null || changeIndex==-1) {
            return false;
        }

        // The entry info supplies the property name of the row's overtime type field, which is
        // used both to read the old type and to write the new one.
        Map<String, String> entryInfo = OTApplyBillAssemblyResultService.getEntryInfo(billView.getModel().getDataEntity(true));

        String type = entryInfo.get("OT_TYPE_NAME");
        LocalDate localDate = getInstance().selectedEntryTime(billView,changeIndex);
        if (localDate == null) {
            return false;
        }

        // A missing attendance file or org falls back to id 0 before the rule lookup and the org
        // filter.
        DynamicObject attFileIdDy = (DynamicObject)billView.getModel().getValue("attfile");
        //获取考勤档案
        long attFileId = attFileIdDy == null ? 0L : attFileIdDy.getLong("id");
        //获取组织
        DynamicObject orgDy = (DynamicObject)billView.getModel().getValue("org");
        long orgId = orgDy == null ? 0L : orgDy.getLong("id");

        //获取加班规则匹配
        List<OtRuleResp> otMatchRule = getInstance().getOtMatchRule(billView.getModel().getDataEntity(true), changeIndex, Sets.newHashSet(localDate), attFileId);
        // With no matched rules, setOtType gets null. It clears a type the row already has and
        // returns true, or returns false when the row had none.
        if (WTCCollections.isEmpty(otMatchRule)) {
            return setOtType(null,billView,type,changeIndex);
        }
        // Only the first rule response is used for the date-range match, while the type filter is
        // built from all responses.
        OtRuleResp resp = otMatchRule.get(0);

        //查询加班类型
        QFilter qFilter = getInstance().selectOtTypeByDate(otMatchRule, orgId);
        HRBaseServiceHelper ottypeDao = new HRBaseServiceHelper("wtbd_ottype");
        // Reads only id and modifytime for the types allowed by the rules, valid status and org.
        DynamicObject[] otTypeDyArr = ottypeDao.query("id,modifytime",new QFilter[]{qFilter});

        //不存在匹配出来的加班类型时采用空,比较类型
        if (otTypeDyArr == null || otTypeDyArr.length == 0) {
            return setOtType(null,billView,type,changeIndex);
        }

        // matchDateRange picks at most one of the allowed types, and null again takes the clearing
        // path in setOtType.
        DynamicObject matchTypeDy = matchDateRange(resp, billView, changeIndex, localDate, otTypeDyArr);
        //为空的情况设置为空
        if (matchTypeDy == null) {
            return setOtType(null, billView, type, changeIndex);
        }
        return setOtType(matchTypeDy,billView,type,changeIndex);
    }

    /**设置加班类型
     * @param matchTypeDy 匹配的加班类型
     * @param billView 加班申请单-View
     * @param type 加班类型名称
     * @param changeIndex 改变加班申请单行索引
     * @return true:发生了改变加班类型的话,否则 false
     */
    private boolean setOtType(DynamicObject matchTypeDy, IFormView billView, String type, Integer changeIndex) {
        // A null or negative index changes nothing and returns false.
        if (changeIndex == null || changeIndex < 0) {
            return false;
        }
        Object originType = billView.getModel().getValue(type, changeIndex);
        //原有类型且不为空
        boolean originTypeIsNotNull = originType instanceof DynamicObject;

        //比较类型
        boolean needSet = matchTypeDy != null && !originTypeIsNotNull;
        boolean needClean = originTypeIsNotNull && matchTypeDy == null;
        boolean typeIsDifferent = matchTypeDy != null && originTypeIsNotNull &&
                ((DynamicObject) originType).getLong("id") != matchTypeDy.getLong("id");
        needSet = needSet || typeIsDifferent || needClean;

        //设置或清空原有类型
        if (needSet) {
            // true is returned whenever a change was needed, even when the type property name is
            // empty or absent from the model and nothing is written.
            if (WTCStringUtils.isNotEmpty(type) && billView.getModel().getProperty(type) != null) {
                billView.getModel().setValue(type, matchTypeDy, changeIndex);
            }
            return true;
        }
        return false;
    }

    /**将加班规则中的加班类型与用户要修改的匹配,如果日期和时间在有效期内则返回该加班类型
     * @param resp 加班规则返回对象
     * @param billView 加班申请单-View
     * @param changeIndex 改变加班申请单行索引
     * @param localDate 本地日期
     * @param otTypeDyArr 加班类型
     * @return 加班类型
     */
    private DynamicObject matchDateRange(OtRuleResp resp, IFormView billView, Integer changeIndex, LocalDate localDate, DynamicObject[] otTypeDyArr) {
        if (otTypeDyArr.length == 0) {
            return null;
        }
        // Maps type id to type object. Repeated ids keep the first object, so building the map
        // cannot fail on duplicates.
        Map<Long, DynamicObject> idAndOtTypeDys = Arrays.stream(otTypeDyArr)
                .collect(Collectors.toMap(otTypeDy -> otTypeDy.getLong("id"), Function.identity(),(o1,o2) -> o1));

        //考勤档案
        long attFileBoId = 0L;
        DynamicObject attFileBoDy = (DynamicObject)billView.getModel().getValue("attfile");
        if (attFileBoDy != null) {
            attFileBoId = attFileBoDy.getLong("id");
        }

        // The shift is fetched for the single attendance date. A null response returns null, which
        // clears the row's type in the caller.
        DutyShiftResponse shiftResp = ApplyUtil.getShift(Lists.newArrayList(attFileBoId), WTCDateUtils.toDate(localDate), WTCDateUtils.toDate(localDate));
        //没有班次情况，不再匹配加班类型
        if (shiftResp == null) {
            return null;
        }
        Optional<Shift> currShiftHis = shiftResp.getCurrShiftHis(attFileBoId, WTCDateUtils.toDate(localDate));
        Optional<DutyShift> dutyShiftOptional = shiftResp.getDutyShift(attFileBoId, WTCDateUtils.toDate(localDate));
        //存在班次且存在排班
        if (currShiftHis.isPresent() && dutyShiftOptional.isPresent()) {
            // 组装入参、匹配参数
            Shift shift = currShiftHis.get();
            DutyShift dutyShift = dutyShiftOptional.get();
            List<DynamicObject> calDysArr = new ArrayList<>(10);
            List<OtRuleCalInfo> otRuleCalInfoParamsList = resp.getOtRuleCalInfoParams();
            // Rule calculation entries are gathered in rule order, and this order decides which
            // type wins below.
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
            // Each calculation entry becomes one date-range condition. The match service reports
            // results keyed by the entry id as a string, and repeated keys keep the first result.
            List<RuleConditionBillDateRangeDto> dateRangeDtos = handleRuleCondition(calDysArr, dutyShift, shift, WTCDateUtils.toDate(localDate), billView.getModel().getDataEntity(true),changeIndex);
            List<RuleConditionRetrieval> ruleConditionRetrievals = RuleConditionBillMatchService.billDateRangeMatch(dateRangeDtos);
            Map<String, RuleConditionRetrieval> collect = ruleConditionRetrievals.stream().collect(Collectors.toMap(RuleConditionRetrieval::getDimensionKey, Function.identity(),(o1, o2) -> o1));
            List<DynamicObject> matchCalDy = new ArrayList<>(10);
            for (DynamicObject dynamicObject : calDysArr) {
                // The lookup key uses the same id-plus-empty-string form set in
                // handleRuleCondition, so the two must stay in step.
                RuleConditionRetrieval ruleConditionRetrieval = collect.get(dynamicObject.getLong("id") + "");
                if (ruleConditionRetrieval != null && ruleConditionRetrieval.isMatchResult()) {
                    matchCalDy.add(dynamicObject);
                }
            }
            // Returns the type of the first calculation entry, in rule order, that matched its
            // date range and whose type is in the allowed array. For example, if entries with
            // types 3 and 4 both match but only 4 passed the org and status filter, type 4 is
            // returned.
            for (DynamicObject calDy : calDysArr) {
                for (DynamicObject match : matchCalDy) {
                    boolean matchDateRangeAndLimit = calDy.getLong("id") == match.getLong("id");
                    if (!matchDateRangeAndLimit) {
                        continue;
                    }
                    boolean matchOrgAndStatus = idAndOtTypeDys.get(WTCDynamicObjectUtils.getBaseDataId(match, "ottype")) != null;
                    if (!matchOrgAndStatus) {
                        continue;
                    }
                    return idAndOtTypeDys.get(WTCDynamicObjectUtils.getBaseDataId(match, "ottype"));
                }
            }
        }
        return null;
    }


    /**获取匹配信息
     * @param calDyArr calDyArr
     * @param dutyShift 排班
     * @param shift 班次
     * @param date 日期
     * @param billDy 加班申请单
     * @return 接入条件
     */
    private List<RuleConditionBillDateRangeDto> handleRuleCondition(List<DynamicObject> calDyArr, DutyShift dutyShift,
                                                                    Shift shift, Date date, DynamicObject billDy,int checkIndex) {
        // Builds one RuleConditionBillDateRangeDto per calculation entry. An empty entry list, or
        // an attendance file with no non-current versions, gives an empty list and so no match.
        if (WTCCollections.isEmpty(calDyArr)) {
            return Collections.emptyList();
        }
        List<RuleConditionBillDateRangeDto> ruleRangeDtos = new ArrayList<>(10);

        //获取考勤档案
        BillAttFileService attFileService = new BillAttFileService();
        long attFileBoId = 0L;
        DynamicObject attFileBoDy = billDy.getDynamicObject("attfile");
        if (attFileBoDy != null) {
            attFileBoId = attFileBoDy.getLong("id");
        }
        // A missing attendance file uses id 0, and a null version list is treated as empty.
        Map<Long, List<DynamicObject>> allAttFileVersion = attFileService.getAllAttFileVersion(Sets.newHashSet(attFileBoId));

        List<DynamicObject> attFileVersionInBo = allAttFileVersion.get(attFileBoId);
        if (attFileVersionInBo == null) {
            attFileVersionInBo = new ArrayList<>(10);
        }
        // Only versions whose iscurrentversion flag is false are kept, and these are later
        // searched for the version valid on the date.
        List<DynamicObject> versionDyList = attFileVersionInBo.stream().filter(at -> !at.getBoolean("iscurrentversion")).collect(Collectors.toList());
        if (WTCCollections.isEmpty(versionDyList)) {
            return Collections.emptyList();
        }
        Date startTime = null;
        Date endTime = null;
        //获取分录及开始、结束时间的属性名
        String entryName;
        String startTimeName;
        String endTimeName;
        // The entry, start and end property names come from the bill's apply type, so the same
        // code reads either the continuous or the sequential entry.
        Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfo(billDy);
        entryName = entryInfoByType.get("ENTRY_NAME");
        startTimeName = entryInfoByType.get("START_TIME_NAME");
        endTimeName = entryInfoByType.get("END_TIME_NAME");
        DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(entryName);
        // Row times are read only when checkIndex is in range. A missing row or missing times make
        // both ends fall back to the attendance date.
        if (entryColl.size() >= checkIndex + 1) {
            DynamicObject entryDy = entryColl.get(checkIndex);
            startTime = entryDy.getDate(startTimeName);
            endTime = entryDy.getDate(endTimeName);
        }
        if (startTime == null || endTime == null) {
            startTime = date;
            endTime = date;
        }
        LOG.info("OTApplyBillCommonService_handleRuleCondition startTime = {},endTime= {}",startTime,endTime);
        //获取对应版本的考勤档案
        DynamicObject attFileVersionByDate = attFileService.getAttFileVersionByDate(versionDyList, date);
        for (DynamicObject calDy : calDyArr) {
            RuleConditionBillDateRangeDto dateRangeDto = new RuleConditionBillDateRangeDto();
            // The raw condition text is stored with its parsed access info so the match service
            // can evaluate it.
            String condition = calDy.getString("daterangecondition");
            dateRangeDto.setCondition(condition);
            dateRangeDto.setAccessDto(ConditionValidateService.getRuleConditionInfo(condition));

            //获取时间区间
            TimeInterval timeInterval = OTApplyBillAssemblyResultService.getTimeInterval(dutyShift,shift,startTime,endTime);
            dateRangeDto.setTimeInterval(timeInterval);

            dateRangeDto.setDutyDate(date);

            dateRangeDto.setBillDy(billDy);

            //获取分录key
            String entryKey = OTApplyBillAssemblyResultService.getEntryInfo(billDy).get("ENTRY_NAME");
            dateRangeDto.setEntryKey(entryKey);

            //索引
            dateRangeDto.setIndex(checkIndex);

            //时间区间唯一id
            String billEntrySeqKey = calDy.getLong("id")+"";
            // The dimension key is the calculation entry id as a string, which matchDateRange uses
            // to join match results back to entries.
            dateRangeDto.setDimensionKey(billEntrySeqKey);

            //设置加班属性
            dateRangeDto.setBillBusType(UnifyBillEnum.OT.name());

            //考勤档案
            dateRangeDto.setAttFileV(attFileVersionByDate);
            ruleRangeDtos.add(dateRangeDto);
        }
        return ruleRangeDtos;
    }

    /**校验单据是否是冻结业务，也就是发起变更时的校验
     * @param dynamicObject 加班单据数据对象
     * @param formView 表单视图
     * @return true:校验通过 ,false:存在冻结的分录
     */
    public boolean checkChangeFrozen(DynamicObject dynamicObject, IFormView formView) {
        // A null bill or view counts as passing.
        if (dynamicObject == null || formView == null) {
            return true;
        }
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        // An applytyperadio of "0" selects the self-service form id for attendance file
        // authorization. Any other value selects the overtime apply bill form.
        String formId = HRStringUtils.equals(dynamicObject.getString("applytyperadio"), "0") ? "wtom_otbillself" : "wtom_overtimeapplybill";
        unifyBillApplyAttr.setAttFileF7AuthAppId(formView.getFormShowParameter().getAppId());
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity(formId);
        unifyBillApplyAttr.setOpKey("save");
        unifyBillApplyAttr.setEntityNumber(formView.getEntityId());
        OTBillHelper billHelper = new OTBillHelper(new DynamicObject[]{dynamicObject}, unifyBillApplyAttr);
        DynamicObjectCollection scEntry = dynamicObject.getDynamicObjectCollection("scentry");
        BillCheckResult billCheckResult;
        String resMsg = OTKdStringHelper.frozen();
        // Every sequential row is checked for the frozen state. The first failing row shows its
        // first message and ends the check with false.
        for (int i = 0; i < scEntry.size(); i++) {
            billCheckResult = billHelper.checkEntry(OTCheckTypeEnum.FROZEN, dynamicObject, i,resMsg);
            if (!billCheckResult.isVerifyResult()) {
                spec(billCheckResult, formView);
                return false;
            }
        }
        // Continuous rows are checked the same way, except that cancelled rows are skipped.
        DynamicObjectCollection sdEntry = dynamicObject.getDynamicObjectCollection("sdentry");
        for (int i = 0; i < sdEntry.size(); i++) {
            DynamicObject entryInfo = sdEntry.get(i);
            if (BillCommonService.getInstance().checkEntryCancelStatus(entryInfo)) {
                // 取消状态不需要校验
                continue;
            }
            billCheckResult = billHelper.checkEntry(OTCheckTypeEnum.FROZEN, dynamicObject, i,resMsg);
            if (!billCheckResult.isVerifyResult()) {
                spec(billCheckResult, formView);
                return false;
            }
        }
        return true;
    }


    /**检查结果说明
     * @param billCheckResult billCheckResult
     * @param formView 表单视图
     */
    private void spec(BillCheckResult billCheckResult,  IFormView formView) {
        // Only the first message is shown, and an empty list shows nothing.
        List<String> msgList = billCheckResult.getMsg();
        if (!msgList.isEmpty()) {
            String msg = msgList.get(0);
            formView.showTipNotification(msg);
        }
    }

    /**获取有效的刷卡点
     * @param attFileDutyDateShifts 加班清单
     * @return 休息班日期的首个刷卡点 key=档案Id+时间戳,value=刷卡点
     */
    public Map<String, Date> getEffectCardInfo(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        // Null or empty input returns an empty map.
        if (CollectionUtils.isEmpty(attFileDutyDateShifts)) {
            return Collections.emptyMap();
        }
        //查询员工;员工对应的考勤档案
        Set<Long> attFileBoIdSet = Sets.newHashSetWithExpectedSize(attFileDutyDateShifts.size());
        Set<Date> shiftDateSet = Sets.newHashSetWithExpectedSize(attFileDutyDateShifts.size());

        //收集考勤档案及休息班日期
        for (AttFileDutyDateShift attFileDutyDateShift : attFileDutyDateShifts) {
            attFileBoIdSet.add(attFileDutyDateShift.getAttFileBoId());
            // Every row contributes its attendance file, but only rows with an off shift
            // contribute a date, so sign points are fetched only for off days.
            if (attFileDutyDateShift.getShift() != null && attFileDutyDateShift.getShift().isOff()) {
                //休息班
                shiftDateSet.add(attFileDutyDateShift.getDutyDate());
            }
        }

        //考勤档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        // Current versions of the collected files are read without a permission check and for any
        // attendance status, loading only employee and boid.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setSetBoIds(attFileBoIdSet);
        attFileQueryParam.setProperties("employee,boid");

        List<DynamicObject> attFileVersionList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        //员工与员工下对应的多个考勤档案
        Map<Long, Set<Long>> employeeIdAndAttFileMap = Maps.newHashMapWithExpectedSize(attFileDutyDateShifts.size());
        // Groups files by employee. Versions with employee id 0 are left out, so their files never
        // receive a sign point.
        for (DynamicObject attFileBoDy : attFileVersionList) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(attFileBoDy, "employee");
            if (employeeId != 0) {
                Set<Long> attFileBoIdInEmployee = employeeIdAndAttFileMap.computeIfAbsent(employeeId, key -> new HashSet<>(16));
                attFileBoIdInEmployee.add(attFileBoDy.getLong("boid"));
            }
        }
        //value=刷卡点
        Map<String, Date> result = Maps.newHashMapWithExpectedSize(shiftDateSet.size());
        //按天，批量获取刷卡点
        for (Date shiftDate : shiftDateSet) {
            // One batch call per off day fetches the first sign point of every grouped employee,
            // not only of the employees whose rows carry that day.
            Map<Long, Date> firstMap = SignCardHelper.getFirstSignPoint(employeeIdAndAttFileMap.keySet(), shiftDate);
            for (Map.Entry<Long, Date> personIdAndPoint : firstMap.entrySet()) {
                Set<Long> attFileBoIdInPerson = employeeIdAndAttFileMap.get(personIdAndPoint.getKey());
                // Each employee's first point is copied to all of that employee's files under the
                // getCardPointKey key. A later put for the same file and day replaces the earlier
                // value.
                attFileBoIdInPerson.forEach(attFileBoId -> {
                    Date date = result.put(getCardPointKey(attFileBoId, shiftDate), personIdAndPoint.getValue());
                });
            }
        }
        return result;
    }

    /**返回刷卡点key
     * @param attFileBoId 考勤档案id
     * @param shiftDate 日期
     * @return 刷卡点key
     */
    public String getCardPointKey(long attFileBoId, Date shiftDate) {
        // The key is the file id followed directly by the date's epoch milliseconds with no
        // separator, so file 1001 and 86400000 ms give "100186400000". A null date gets a random
        // UUID suffix, so that key matches no later lookup.
        String timeKey = "";
        if (shiftDate == null) {
            //日期为空时使用随机key
            timeKey = UUID.randomUUID().toString();
        } else {
            timeKey = shiftDate.getTime() + "";
        }
        return attFileBoId + timeKey;
    }

    /**必填项校验
     * @param billDys 加班申请单
     * @param billHeadCheck  单据头字段（组织、申请类型、申请人、考勤档案）
     * @param scEntryCheck   顺次加班分录字段（明细）
     * @param sdEntryCheck   连续加班分录字段（明细）
     * @param prompt 提示语
     * @return key:单据id，value:校验结果
     */
    public Map<Long, BillCheckResult> checkBillMustInput(List<DynamicObject> billDys,
                                                         Set<String> billHeadCheck,
                                                         Set<String> scEntryCheck,
                                                         Set<String> sdEntryCheck,
                                                         String prompt) {
        // Returns one result per bill id, and bills with the same id overwrite each other. A null
        // or empty list returns an empty map.
        if (WTCCollections.isEmpty(billDys)) {
            return Collections.emptyMap();
        }
        // A blank prompt falls back to the default text, whose %1$s is filled with the empty
        // property's name returned by emptyProp.
        prompt = HRStringUtils.isEmpty(prompt) ? ResManager.loadKDString("请填写“%1$s”。", "OTApplyBillCommonService_0", "wtc-wtom-business") : prompt;
        Map<Long, BillCheckResult> checkResultMap = new HashMap<>(16);
        BillCommonService instance = BillCommonService.getInstance();
        for (DynamicObject billDy : billDys) {

            BillCheckResult checkResult = BillCheckResult.success();

            //1.必填项校验:头字段
            if (WTCCollections.isNotEmpty(billHeadCheck)) {
                for (String checkProp : billHeadCheck) {
                    String prop = instance.emptyProp(billDy, checkProp);
                    if (!HRStringUtils.isEmpty(prop)) {
                        checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult,
                                BillCheckResult.fail(-1, String.format(Locale.ROOT, prompt, prop),
                                OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                    }
                }
            }

            // A header failure skips the entry checks for that bill.
            if (!checkResult.isVerifyResult()) {
                //头字段,校验不成功,返回
                checkResultMap.put(billDy.getLong("id"), checkResult);
                continue;
            }

            String otApplyType = billDy.getString("otapplytype");
            //必填项校验:分录字段
            //连续加班或顺次加班
            if (OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType) || OtApplyTypeEnum.OT_SC.getNum().equals(otApplyType)) {
                Map<String, String> entryInfoByType = OTApplyBillAssemblyResultService.getEntryInfoByType(otApplyType);
                DynamicObjectCollection entryColl = billDy.getDynamicObjectCollection(entryInfoByType.get("ENTRY_NAME"));
                // A bill of these types with no rows fails at once, before any per-row check.
                if (entryColl.size() == 0) {
                    checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult,
                            BillCheckResult.fail(-1, ResManager.loadKDString("加班信息不允许为空。", "OTApplyBillCommonService_1", "wtc-wtom-business"),
                            OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                    checkResultMap.put(billDy.getLong("id"), checkResult);
                    continue;
                }
                //校验分录信息
                Set<String> entryCheck = OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType) ? sdEntryCheck : scEntryCheck;
                if (WTCCollections.isNotEmpty(entryCheck)) {
                    for (int index = 0; index < entryColl.size(); index++) {
                        for (String checkProp : entryCheck) {
                            String prop = instance.emptyProp(entryColl.get(index), checkProp);
                            if (!HRStringUtils.isEmpty(prop)) {
                                checkResult = OTApplyBillAssemblyResultService.mergeBillCheckResult(checkResult,
                                        BillCheckResult.fail(index, String.format(Locale.ROOT, prompt, prop),
                                        OTCheckTypeEnum.MUST_INPUT.getCheckType()));
                            }
                        }
                    }
                }
            }
            checkResultMap.put(billDy.getLong("id"), checkResult);
        }
        return checkResultMap;
    }

    /**查询变更加班类型（过滤加班申请单）
     * @param startDate startDate
     * @param endDate endDate
     * @return 查询变更加班类型
     */
    public QFilter selectOtChangeTypeByDate(List<OtRuleResp> ruleResps, Date startDate, Date endDate,Long parentOtTypeId) {

        // No rules means only id 0 is excluded.
        if (WTCCollections.isEmpty(ruleResps)) {
            return new QFilter("id", "!=", 0L);
        }
        //变更加班类型Ids
        Set<Long> otChangeTypeIds = new HashSet<>(16);
        Set<Long> otChangeSetIds = new HashSet<>(16);
        for (OtRuleResp ruleResp : ruleResps) {
            List<OtRuleCalInfo> otRuleCalInfoParams = ruleResp.getOtRuleCalInfoParams();
            if (WTCCollections.isEmpty(otRuleCalInfoParams)) {
                continue;
            }
            for (OtRuleCalInfo otRuleCalInfoParam : otRuleCalInfoParams) {
                DynamicObject ruleEntryCalDy = otRuleCalInfoParam.getRuleEntryCalDy();
                if (ruleEntryCalDy == null) {
                    continue;
                }
                //加班类型
                if (parentOtTypeId.equals(ruleEntryCalDy.getLong("ottype.id"))) {
                    //加班变更依据
                    DynamicObject otChangeSet = ruleEntryCalDy.getDynamicObject("otchangeset");

                    if (otChangeSet != null) {
                        Long otChangeSetId = otChangeSet.getLong("id");
                        otChangeSetIds.add(otChangeSetId);
                    }
                }
            }
        }
        String properties = "ischangetype,entryentity.ottype.id";
        // Loads the change basis versions valid between startDate and endDate, reading the change
        // flag and each entry's type.
        Map<Long, List<DynamicObject>> hisVersionDyMap =
                WTCHisServiceHelper.queryHisVersionDyMap("wtp_otchangeset", otChangeSetIds, startDate, endDate, properties);
        for (Map.Entry<Long, List<DynamicObject>> entry : hisVersionDyMap.entrySet()) {
            for (DynamicObject otChangeSet : entry.getValue()) {
                // A version that allows type changes adds its entry type, when non-zero, and also
                // the parent type, so the original type stays selectable.
                if (otChangeSet != null && otChangeSet.getBoolean("ischangetype")) {
                    Long otType = otChangeSet.getLong("entryentity.ottype.id");
                    if (otType != null && !otType.equals(0L)) {
                        otChangeTypeIds.add(otType);
                    }
                    otChangeTypeIds.add(parentOtTypeId);
                }
            }
        }
        //无变更依据时仅保留原加班类型
        if (hisVersionDyMap.isEmpty()) {
            otChangeTypeIds.add(parentOtTypeId);
        }
        // Returns null when versions exist but none allows a type change, so callers must handle a
        // null filter.
        if (otChangeTypeIds.isEmpty()) {
            return null;
        }
        return new QFilter("id", "in", otChangeTypeIds);
    }

    /**档案控制锁定分录方法
     * @param archCtrlViewVo encapsulated data
     */
    public void archControlLockEntry(OtArchCtrlViewVo archCtrlViewVo) {
        // Returns without effect when the vo, its view or its data entity is missing.
        if (archCtrlViewVo == null || archCtrlViewVo.getFormView() == null
                || archCtrlViewVo.getDataEntity() == null) {
            return;
        }
        IFormView formView = archCtrlViewVo.getFormView();
        // 标记仅执行一次
        String isInit = formView.getPageCache().get("isInited");
        if (WTCStringUtils.isEmpty(isInit)) {
            formView.getPageCache().put("isInited", "1");
        }
        DynamicObject parentDy = archCtrlViewVo.getParentDy();
        OTBillHelper otBillHelper = archCtrlViewVo.getOtBillHelper();
        // Without the parent bill and helper from genArchControlVO, nothing is locked.
        if (otBillHelper == null || parentDy == null) {
            return;
        }
        // 当前单据
        DynamicObject dataEntity = formView.getModel().getDataEntity(true);
        DynamicObjectCollection sdentryColl = dataEntity.getDynamicObjectCollection("sdentry");
        DynamicObjectCollection parentSDEntryColl = parentDy.getDynamicObjectCollection("sdentry");
        List<String> errors = new ArrayList<>(sdentryColl.size());
        // Rows are paired by position with the parent's rows, and the loop stops at the shorter
        // list, so extra rows in the change bill are not checked here.
        for (int i = 0; i < sdentryColl.size() && i < parentSDEntryColl.size(); i++) {
            DynamicObject parentSdEntryDy = parentSDEntryColl.get(i);
            DynamicObject sdEntryDy = sdentryColl.get(i);
            if (parentSdEntryDy == null || sdEntryDy == null) {
                continue;
            }
            // A failed archive-control check locks the sdottype, otstartdate, otenddate,
            // compentyped and otdutydate fields on desktop, or the row's four card panels on
            // mobile. It also collects the first message.
            BillCheckResult billCheckResult = otBillHelper.checkEntry(OTCheckTypeEnum.ARCHIVE_CONTROL,dataEntity,i);
            if (billCheckResult != null && !billCheckResult.isVerifyResult() ) {
                //false则不能允许修改
                if (formView instanceof BillView) {
                    formView.setEnable(Boolean.FALSE, i, new String[]{"sdottype", "otstartdate",
                            "otenddate", "compentyped", "otdutydate"});
                }
                if (formView instanceof MobileBillView) {
                    CardEntry entryGrid = formView.getControl("sdentry");
                    if (entryGrid != null) {
                        entryGrid.setChildEnable(false, i,new String[]{"cardentryflextype","cardentryflexpanelap51","cardentryflexpanelap61","cardentryflexpanelap71"});

                    }
                }
                if (WTCCollections.isNotEmpty(billCheckResult.getMsg())) {
                    errors.add(billCheckResult.getMsg().get(0));
                }
            }
        }
        //未进行过初始化
        if (WTCCollections.isNotEmpty(errors) && !"1".equals(isInit)
                && "A".equals(archCtrlViewVo.getDataEntity().getString("billstatus"))) {
            //可能出现的提示性消息
            formView.showTipNotification(String.join("\n", errors));
        }
    }

    /**获取归档控制的所需数据，包含父单据、OTBillHelper
     * @param otArchCtrlViewVo encapsulated data
     * @return 获取归档控制的所需数据，包含父单据、OTBillHelper
     */
    public OtArchCtrlViewVo genArchControlVO(OtArchCtrlViewVo otArchCtrlViewVo) {
        // Only a bill whose parent id is non-zero and exists in the change-bill entity gets a
        // parent and helper. Otherwise the vo is returned as passed in.
        if (otArchCtrlViewVo.getDataEntity().getLong("parent") != 0
                & QueryServiceHelper.exists("wtom_otbillchange", otArchCtrlViewVo.getDataEntity().getLong("parent"))) {
            //查询父单据
            DynamicObject parentDy = BusinessDataServiceHelper.loadSingle(
                    otArchCtrlViewVo.getDataEntity().getLong("parent"), "wtom_otbillchange");
            otArchCtrlViewVo.setParentDy(parentDy);
            UnifyBillApplyAttr attr = new UnifyBillApplyAttr();
            attr.setAttFileF7AuthAppId(otArchCtrlViewVo.getFormView().getFormShowParameter().getCheckRightAppId());
            attr.setAttFileF7AuthEntity(otArchCtrlViewVo.getDataEntity().getDataEntityType().getName());
            attr.setAttFileAuthField("attfilebasef7");
            attr.setOpKey("save");
            // The helper is built over the parent bill with save-operation attributes and the
            // current entity name for attendance file authorization. archControlLockEntry then
            // checks the current bill's rows with it.
            OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{parentDy}, attr);
            otArchCtrlViewVo.setOtBillHelper(otBillHelper);
        }
        return otArchCtrlViewVo;
    }


}
