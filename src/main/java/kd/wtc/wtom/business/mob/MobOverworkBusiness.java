/*
 * Drives the mobile overtime application form. It sets the applicant and attendance file, switches
 * between the segment entry (sdentry, suffix "_seg") and the long-duration entry (scentry, suffix
 * "_long"), keeps the selected-date list in step with the long entry, sums durations into the
 * total label and opens follow-up pages. Every method acts on an IFormView passed in by a form
 * plugin, and the methods share state through that view's page cache: "cache_entrysuffix" records
 * the active entry and "selectedoverdate" holds the comma-joined overtime dates. initApplyType
 * writes the suffix, so it must run before setOtType, setSelectDates and cleanEndity, which read
 * it back. The class keeps no per-form state, so one instance serves every form.
 */
package kd.wtc.wtom.business.mob;

import java.text.MessageFormat;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.TimeEdit;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtom.business.OTBillHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * @Description 加班手机端业务
 */
public class MobOverworkBusiness {
    /**
     * Shared logger for the info and warning messages that every method writes.
     */
    private static final Log LOG = LogFactory.getLog(MobOverworkBusiness.class);

    /**
     * Private so that the holder class below creates the only instance.
     */
    private MobOverworkBusiness() {

    }

    /**
     * Maps the page-cache suffix to its entry name: "_seg" gives the segment entry sdentry and
     * "_long" gives the long-duration entry scentry. Any other suffix yields no entry name.
     */
    private static Map<String, String> ENTRY_NAMES = ImmutableMapUtil.of("_seg", "sdentry", "_long", "scentry");

    /**
     * Returns the single instance; the holder class, and with it the instance, is initialised on
     * the first call.
     */
    public static MobOverworkBusiness getInstance()
    {
        return Instance.INSTANCE;
    }

    /**
     * Lazy holder: the JVM runs this class's initialisation only once, when INSTANCE is first
     * read, so no explicit locking is needed.
     */
    private static class Instance
    {
        private static MobOverworkBusiness INSTANCE = new MobOverworkBusiness();
    }

    /**
     * 初始化其他人员
     *
     * @param iFormView
     */
    public void initOverworkPersonseleOther(IFormView iFormView) {
        // Switches the form to choosing another person: shows the people panels and clears
        // employee, the cached display name and attfile, so that no value from the previous
        // applicant remains.
        iFormView.setVisible(Boolean.TRUE, new String[]{"flexpeople"});
        iFormView.setEnable(Boolean.TRUE, new String[]{"selectpersonflex"});
        iFormView.getModel().setValue("employee", null);
        iFormView.getPageCache().put("selectpersonname", "");

        iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelapsel"});
        iFormView.setEnable(Boolean.TRUE, new String[]{"flexpeople"});
        iFormView.getModel().setValue("attfile", null);

        // isAbnormal stays false when the form was opened without that custom parameter; when it
        // is set, the applicant panel is hidden.
        boolean isAbnormal = false;
        if(iFormView.getFormShowParameter() != null && iFormView.getFormShowParameter().getCustomParam("isAbnormal") != null) {
            isAbnormal = (Boolean)iFormView.getFormShowParameter().getCustomParam("isAbnormal");
        }
        if(isAbnormal){
            iFormView.setVisible(Boolean.FALSE, new String[]{"applypersonflex"});
        }
    }

    /**
     * 初始化加班申请人
     *
     * @param iFormView
     */
    public void initOverworkPersonsele(IFormView iFormView) {
        // Fills the applicant from the current user: looks up the employee, takes the
        // attendance-file versions returned for this app and entity, and stores both the version
        // id (attfilebasef7) and its base id (attfile). If no version is found, the form is left
        // unchanged.
        Long employeeId = BillUnifyService.getEmployeeBoId(iFormView);
        List<Long> top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(employeeId,
                iFormView.getFormShowParameter().getAppId(), iFormView.getEntityId(), "attfilebasef7");
        if (CollectionUtils.isEmpty(top1IdList)) {
            return;
        }
        // The last id in the returned list is the one used.
        long attFileId = top1IdList.get(top1IdList.size() - 1);
        // 获取人员基础档案boid
        List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attFileId));
        // boids is read at index 0, so the lookup is expected to return one base id for the single
        // version passed in.
        long attFile = boids.get(0);
        iFormView.getModel().setValue("employee", employeeId);
        LOG.info("MobOverworkBusiness.initOverworkPerson attArchives is {}", attFile);
        iFormView.getModel().setValue("attfile", attFile);
        iFormView.getModel().setValue("attfilebasef7", attFileId);
        iFormView.getModel().setValue("employee", employeeId);
        // The employee object is read back from the data entity after setValue, so that its name
        // can be kept in the page cache under selectpersonname.
        DynamicObject employee = iFormView.getModel().getDataEntity().getDynamicObject(
            "employee");
        iFormView.getPageCache().put("selectpersonname", employee.getString("name"));
        // With exactly one attendance file there is nothing to choose, so the other-person panel
        // is hidden and the file field is locked.
        if (top1IdList.size() == 1) {
            iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelapother"});
            iFormView.setEnable(Boolean.FALSE, new String[]{"attfilebasef7"});
        }
    }

    public void initApplyType(IFormView iFormView) {
        // otapplytype "1" selects the segment entry and "2" the long-duration entry; any other
        // value only reaches the title toggle at the end.
        String value = (String) iFormView.getModel().getValue("otapplytype");
        LOG.info("MobOverworkBusiness_initApplyType value ={}", value);
        //是否单据式样
        boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(iFormView.getModel().getDataEntity(true));
        if (HRStringUtils.equals(value, "1")) {
            //清空长时间加班数据
            iFormView.getModel().deleteEntryData("scentry");
            // Segment mode always offers at least one row to fill in.
            if (iFormView.getModel().getEntryEntity("sdentry").size() == 0) {
                iFormView.getModel().batchCreateNewEntryRow("sdentry", 1);
            }
            iFormView.setVisible(Boolean.TRUE, new String[]{"entryflex_seg"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"entryflex_long"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"addbylongselectflex"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"addentryflex"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelapdate"});

            // Records the active suffix; getOtTypeFieldName, setSelectDates and cleanEndity read
            // it back.
            iFormView.getPageCache().put("cache_entrysuffix", "_seg");
            this.showEntryCardHeader(iFormView, "_seg");
            if(openSingleStyle){
                // 单据式样隐藏添加加班
                iFormView.setVisible(Boolean.FALSE, new String[]{"addentryflex"});
            }else{
                iFormView.setVisible(Boolean.TRUE, new String[]{"addentryflex"});
            }
        } else if (HRStringUtils.equals(value, "2")) {
            //清空短时间加班数据
            iFormView.getModel().deleteEntryData("sdentry");
            iFormView.getPageCache().put("selectedoverdate", "");
            Label label = iFormView.getControl("selectedoverdate");
            label.setText("");

            iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelap71"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelapdate"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"entryflex_long"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"entryflex_seg"});
            iFormView.setVisible(Boolean.TRUE, new String[]{"addbylongselectflex"});
            iFormView.setVisible(Boolean.FALSE, new String[]{"addentryflex"});

            iFormView.getPageCache().put("cache_entrysuffix", "_long");
            this.showEntryCardHeader(iFormView, "_long");
        }
        if(openSingleStyle){
            // 单据式样隐藏加班明细标题
            iFormView.setVisible(Boolean.FALSE, new String[]{"flexpanelap10"});
        }else{
            iFormView.setVisible(Boolean.TRUE, new String[]{"flexpanelap10"});
        }
    }

    /**
     * Returns null for a suffix that is not in ENTRY_NAMES.
     */
    private String getEntryName(String suffix) {
        return ENTRY_NAMES.get(suffix);
    }

    /**
     * Shows per-card titles on the entry for the suffix unless it has exactly one row. With one
     * row, the header of row 0 is hidden; otherwise every row is titled "加班明细n", counting from 1.
     * For example, three rows get the titles numbered 1, 2 and 3.
     */
    public void showEntryCardHeader(IFormView iFormView, String suffix) {
        String entryName = this.getEntryName(suffix);
        CardEntry entryGrid = iFormView.getControl(entryName);
        DynamicObject[] items = entryGrid.getEntryData().getDataEntitys();
        Boolean moreThanOne = Boolean.TRUE;
        // An empty entry counts as "more than one", so the header stays visible and the naming
        // loop does nothing.
        if (ArrayUtils.isNotEmpty(items) && items.length == 1) {
            moreThanOne = Boolean.FALSE;
        }
        entryGrid.setChildVisible(moreThanOne, 0, new String[]{"cardnameflex" + suffix});
        if (moreThanOne) {
            IDataModel model = iFormView.getModel();
            for(int index = 0;index < items.length;index++){
                String billEntryName = String.format(Locale.ROOT, ResManager.loadKDString("加班明细%d", "MobOverworkBusiness_0","wtc-wtom-business"), index + 1);
                model.setValue("billentryname" + suffix, billEntryName, index);
            }
        }
    }

    /**
     * Opens the success page for the saved bill, passing the bill id read from the data entity as
     * a Long.
     */
    public void openSubmitPage(IFormView iFormView, String applyFormId){
        BillContainerService.getInstance().openSuccessPage(iFormView,
            ResManager.loadKDString("加班申请", "MobOverworkBusiness_1", "wtc-wtom-business"),
            applyFormId,
            (Long)iFormView.getModel().getDataEntity().get("id"));
    }

    /**
     * 删除分录
     *
     * @param view
     * @param suffix
     * @return
     */
    public String deleteEntry(IFormView view, String suffix) {
        // Removes the focused card of the entry for the suffix. For the long entry it returns the
        // removed row's otdate as yyyy-MM-dd, so the caller can drop that date from its selection.
        // For the segment entry, and for an unknown suffix, it returns an empty string.
        String returnStr = "";
        String entryName = this.getEntryName(suffix);
        LOG.info("MobOverworkBusiness_deleteEntry suffix={}.entryName={}", suffix, entryName);
        if(HRStringUtils.isEmpty(entryName)){
            return "";
        }
        CardEntry entryGrid = view.getControl(entryName);
        int focusRow = entryGrid.getEntryState().getFocusRow();
        if("_seg".equals(suffix)){
            view.getModel().deleteEntryRow("sdentry", focusRow);
        }else{
            // The date is read before deleting because the row is gone afterwards.
            DynamicObject dynamicObject = entryGrid.getEntryData().getDataEntitys()[focusRow];
            Date otdate = dynamicObject.getDate("otdate");
            returnStr = DateUtils.formatDate(otdate, "yyyy-MM-dd");
            view.getModel().deleteEntryRow("scentry", focusRow);
        }

        return returnStr;
    }

    /**
     * 查询可选的加班类型
     *
     * @param view
     * @param selectDates
     * @param checkIndex
     * @return
     */
    public List<Map<String, String>> queryOverworkType(IFormView view, Set<LocalDate> selectDates, int checkIndex) {
        // Returns the overtime types offered to the picker as maps holding id, text (the name) and
        // formid (the attendance policy id, or empty). A null view yields an empty list.
        if(view == null){
            return Collections.emptyList();
        }
        HRBaseServiceHelper ottypeDao = new HRBaseServiceHelper("wtbd_ottype");
        // id != 0 is the base condition that each path narrows further with and().
        QFilter allQFilter = new QFilter("id", "!=", 0L);

        // With dates chosen, types are limited by the overtime rules matched for those dates and
        // the attendance file. Otherwise they are limited to all types the bill allows that are
        // still valid and visible to the selected org.
        if(WTCCollections.isNotEmpty(selectDates)){
            //考勤档案
            DynamicObject attFileIdDy = (DynamicObject)view.getModel().getValue("attfile");
            // A missing attendance file or org is passed on as 0 rather than failing here.
            long attFileId = (attFileIdDy == null) ? 0: attFileIdDy.getLong("id");
            //考勤管理组织
            DynamicObject orgDy = (DynamicObject)view.getModel().getValue("org");
            long orgId = (orgDy == null) ? 0: orgDy.getLong("id");
            List<OtRuleResp> otMatchRule = OTApplyBillCommonService.getInstance().
                    getOtMatchRule(view.getModel().getDataEntity(true), checkIndex, selectDates, attFileId);
            QFilter qFilter = OTApplyBillCommonService.getInstance().selectOtTypeByDate(otMatchRule, orgId );
            allQFilter.and(qFilter);
        }else{
            UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
            unifyBillApplyAttr.setAttFileF7AuthAppId(view.getFormShowParameter().getAppId());
            unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
            unifyBillApplyAttr.setAttFileF7AuthEntity( view.getEntityId());
            unifyBillApplyAttr.setOpKey("save");
            unifyBillApplyAttr.setEntityNumber( view.getEntityId());
            //获得当前申请单可选的加班类型
            OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{ view.getModel().getDataEntity(true)}, unifyBillApplyAttr);
            Set<Long> allOTType = otBillHelper.getAllOTType(view.getModel().getDataEntity(true));
            QFilter enable = new QFilter("id", "in", allOTType);
            enable.and(WTCHisServiceHelper.statusValidQFilter());
            DynamicObject orgDy = (DynamicObject)view.getModel().getValue("org");
            if(orgDy == null){
                // Without an org the base-data visibility filter cannot be built, so this path
                // fails with a message instead of listing types.
                throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。", "MobOverworkBusiness_3", "wtc-wtom-business"));
            }
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter ("wtbd_ottype", orgDy.getLong("id") );
            if(baseDataFilter != null){
                enable.and(baseDataFilter);
            }
            allQFilter.and(enable);
        }

        LOG.info("MobOverworkBusiness_queryOverworkType allQFilter :{}", allQFilter);
        String properties = "id,name";
        //查询所有数据
        DynamicObject[] query = ottypeDao.queryOriginalArray(properties, new QFilter[]{allQFilter}, "index asc,modifytime desc");
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(query.length);

        //获取规则
        DynamicObject mainDataEntity = view.getModel().getDataEntity(true);
        // Stays 0 when the bill has no attendance file yet.
        long attFileBo = 0L;
        if(mainDataEntity != null && mainDataEntity.getDynamicObject("attfile") != null){
            attFileBo = mainDataEntity.getDynamicObject("attfile").getLong("id");
        }
        //处置策略计算所需要的加班类别id
        LinkedHashSet<Long> otTypeBoIds = new LinkedHashSet<>(1);
        //加班类别对应的处置策略
        Map<Long, DynamicObject> policyInfo = new HashMap<>(16);
        //加班类别集合
        for (DynamicObject otType : query) {
            long id = otType.getLong("id");
            otTypeBoIds.add(id);
        }
        // Fetches the latest rule data for all listed types in one call; a type missing from the
        // returned map gets an empty formid.
        policyInfo = OTBillHelper.getLatestTypeAndRuleCalDy(otTypeBoIds,attFileBo);
        // Name of the policy field inside the rule data, taken from the unified bill enum for
        // overtime.
        String attPolicy = UnifyBillEnum.OT.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getAttPolicy();
        for (DynamicObject otType : query) {
            Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
            long id = otType.getLong("id");
            DynamicObject ruleCalDy = policyInfo.get(otType.getLong("id"));
            //加班类型对应的处置策略id
            long attPolicyId = ruleCalDy == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(ruleCalDy, attPolicy);
            if (attPolicyId != 0L) {
                param.put("formid", attPolicyId + "");
                LOG.info("MobOverworkBusiness_queryOverworkType " +
                        "attPolicyId can not find. otType id :{}", otType.getLong("id"));
            } else {
                param.put("formid", "");
            }
            param.put("text", otType.getString("name"));
            param.put("id", String.valueOf(id));
            result.add(param);
        }
        return result;
    }

    /**
     * 设置加班申请人
     *
     * @param iFormView
     * @param returnData
     */
    public void setPersonName(IFormView iFormView, Map<String, String> returnData) {
        // Applies the person picker's return map, parsing "employee", "attfile" and "id" (the
        // attendance-file version) as longs. Nothing changes unless both employee and attfile are
        // present; on success the selection panel is hidden.
        String employee = returnData.get("employee");
        String attFile = returnData.get("attfile");
        String attfilebasef7 = returnData.get("id");
        LOG.info("MobBusiTripBusiness.setPersonName.employee:{},attFile:{},attfilebasef7:{}", employee, attFile, attfilebasef7);
        if (employee != null && attFile != null){
            iFormView.getModel().setValue("attfile", Long.parseLong(attFile));
            iFormView.getModel().setValue("attfilebasef7", Long.parseLong(attfilebasef7));
            iFormView.getModel().setValue("employee", Long.parseLong(employee));
            // 设置页面隐藏
            iFormView.setVisible(Boolean.FALSE, new String[] { "flexpanelapsel" });
        }
    }

    /**
     * 设置加班类型
     *
     * @param view
     * @param returnData
     */
    public void setOtType(IFormView view, Map<String, String> returnData) {
        // An empty or null map means the picker returned no choice.
        if(MapUtils.isEmpty(returnData)){
            return;
        }
        long id = Long.parseLong(returnData.get("id"));
        String fieldName = this.getOtTypeFieldName(view);

        String entryName = "";
        // Only sdottype and scottype are handled; any other name leaves entryName empty and the
        // method returns.
        if("scottype".equals(fieldName)){
            entryName = "scentry";
        }else if("sdottype".equals(fieldName)){
            entryName = "sdentry";
        }

        if(HRStringUtils.isEmpty(entryName)){
            return;
        }
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity(entryName);
        // The value is set only when the target entry has rows; setValue is called without a row
        // index.
        if (entryEntity.size() > 0) {
            view.getModel().setValue(fieldName, id);
        }
    }

    private String getOtTypeFieldName(IFormView view) {
        // Derives the type field from the active entry: the first two letters of the entry name
        // plus "ottype". For example, "_long" gives scentry, then "sc", then "scottype".
        String cache = view.getPageCache().get("cache_entrysuffix");
        // The suffix is expected to have been cached by initApplyType; assert checks it only when
        // assertions are enabled.
        assert cache != null;
        String entryName = this.getEntryName(cache);

        String prefix = entryName.substring(0, 2);
        return prefix + "ottype";
    }

    public List<String> getSelectedDateList(IFormView view) {
        // The cache holds dates joined by commas. An empty or missing value gives an empty list,
        // and Arrays.asList returns a fixed-size list the caller cannot add to.
        String value = view.getPageCache().get("selectedoverdate");

        if(HRStringUtils.isEmpty(value)){
            return Collections.emptyList();
        }
        String[] dateStrs = value.split(",");
        return Arrays.asList(dateStrs);
    }


    /**
     * Syncs the long-duration entry with the dates chosen in the calendar. New dates get new rows
     * at their places among the sorted dates, and dropped dates lose their rows in removeDate. Then
     * every row's otdate is rewritten from the sorted merged list, so row i holds the i-th date.
     */
    public void setSelectDates(IFormView view, List<String> selectDates) {
        String cache = view.getPageCache().get("cache_entrysuffix");
        assert cache != null;
        String entryName = this.getEntryName(cache);

        IDataModel dataModel = view.getModel();
        // An empty selection clears the label, the whole active entry and the cached dates.
        if (CollectionUtils.isEmpty(selectDates)) {
            Label label = view.getControl("selectedoverdate");
            label.setText("");
            dataModel.deleteEntryData(entryName);
            view.getPageCache().put("selectedoverdate", null);
            return;
        }

        //日期转为系统时区
        selectDates = selectDates.stream().map(selectDate -> WTCInteDateUtil.formatDateStrBySysTzAndUserFmt(selectDate,"yyyy-MM-dd")).collect(Collectors.toList());

        List<String> resultList = new ArrayList<>(8);
        List<String> params = getSelectedDateList(view);
        //新增行位置集合
        List<Integer> indexList = new ArrayList<>(8);
        int addIndex = 0;

        //新旧比较获得新增行的位置
        setDates(selectDates, params, indexList, addIndex);

        //新增需要新增的日期集合
        resultList.addAll(selectDates);
        for (String param : params) {
            if (!selectDates.contains(param)) {
                resultList.add(param);
            }
        }

        // Parsing and reformatting makes the sort follow the actual dates rather than the strings;
        // a string that fails to parse is logged and becomes null.
        List<String> collect = resultList.stream().map(dateStr -> {
            try {
                return WTCInteDateUtil.getUserSimpleDateFormat().parse(dateStr);
            } catch (ParseException e) {
                LOG.warn("MobOverworkBusiness.setSelectDates parseDate warn", e);
                return null;
            }
        }).sorted().map(date -> WTCInteDateUtil.getUserSimpleDateFormat().format(date)).collect(Collectors.toList());
        DynamicObjectCollection dynamicObjects = view.getModel().getDataEntity(true).getDynamicObjectCollection("scentry");
        EntryType entryType = (EntryType) dynamicObjects.getDynamicObjectType();
        // With no earlier dates the entry is filled by count alone, and indexList then holds one
        // position per new date.
        if (params.isEmpty()) {
            view.getModel().batchCreateNewEntryRow("scentry", indexList.size());
        } else {
            // Blank rows are inserted into the data entity's collection where the sorted merged
            // list holds a new date, so every earlier row stays under its own date.
            for (int ind = 0; ind < collect.size(); ind++) {
                if (!params.contains(collect.get(ind))) {
                    dynamicObjects.add(ind, new DynamicObject(entryType));
                }
            }
            DynamicObjectCollection entryEntity = dataModel.getEntryEntity("scentry");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entryDy = entryEntity.get(index);
                int otDTime = entryDy.getInt("otdtime");
                // A zero duration is marked -1. setTotelDateLong skips that mark, and the loop at
                // the end treats it like zero.
                if (otDTime == 0) {
                    dataModel.setValue("otdtime", -1, index);
                }
            }
            // The rows were added to the collection rather than through the model, so the entry
            // view is refreshed here.
            view.updateView("scentry");
        }

        // Removal runs after insertion; it also takes the dropped dates out of collect, so that
        // collect and the rows line up.
        removeDate(view, selectDates, params, collect, dynamicObjects);

        StringBuilder builder = new StringBuilder(128);
        Date otDate = null;
        // The otdate of row index is set to the index-th sorted date, and each date is also
        // appended to the label text.
        for (int index = 0; index < collect.size(); index++) {
            String date = collect.get(index);
            try {
                otDate = WTCInteDateUtil.getUserSimpleDateFormat().parse(date);
            } catch (ParseException e) {
                LOG.warn("MobOverworkBusiness.setSelectDates parseDate warn", e);
            }
            dataModel.setValue("otdate", otDate, index);
            //选择日期后回填申请单据页面
            builder.append(date).append(',');
        }

        // The trailing comma is cut, and the joined dates go to the label and to both
        // "selectedoverdate" and "datelabel" in the page cache. The date panel flexpanelap71 is
        // hidden once dates exist.
        if (builder.length() > 0) {
            String dateStr = builder.substring(0, builder.length() - 1);
            Label label = view.getControl("selectedoverdate");
            label.setText(dateStr);
            view.getPageCache().put("selectedoverdate", dateStr);
            view.getPageCache().put("datelabel", dateStr);
            view.setVisible(Boolean.FALSE, new String[]{"flexpanelap71"});
        }
        this.showEntryCardHeader(view, cache);

        DynamicObjectCollection scEntry = dataModel.getEntryEntity("scentry");

        // Rows without a duration (0 or the -1 mark) get their time control reset to 0, and every
        // row has its overtime type refreshed for its new date.
        for (int index = 0; index < scEntry.size(); index++) {
            int otDTime = scEntry.get(index).getInt("otdtime");
            if (otDTime == 0 || otDTime == -1) {
                TimeEdit edit = view.getControl("otdtime");
                edit.setEntryTimeFocusValue(0L, index);
            }
            OTApplyBillCommonService.getInstance().setTypeAfterChoseDate(view,index);
        }
    }

    /**
     * Appends to indexList the insertion position of each selected date that is not already in
     * params. The position is the index of the first existing date later than it; when none is
     * later, it goes after the end, with addIndex counting the earlier such dates. For example,
     * with params [D1, D3] and selection [D2, D4, D5] in date order, the result is [1, 2, 3].
     */
    private void setDates(List<String> selectDates, List<String> params, List<Integer> indexList, int addIndex) {
        int index;
        Date paramDate;
        Date selectDate;
        for (int seleIndex = 0; seleIndex < selectDates.size(); seleIndex++) {
            boolean isMax = true;
            //传入的日期在已经存在的日期中,不需要新增
            if (params.contains(selectDates.get(seleIndex))) {
                continue;
            }
            //传入的日期不存在已经存在的集合中
            index = 0;
            while (true) {
                if (index >= params.size()) {
                    break;
                }
                try {
                    paramDate = HRDateTimeUtils.parseDate(params.get(index));
                    selectDate = HRDateTimeUtils.parseDate(selectDates.get(seleIndex));
                    // Equal strings were skipped above, so this looks for the first strictly later
                    // date.
                    if (paramDate.getTime() > selectDate.getTime()) {
                        indexList.add(index);
                        isMax = false;
                        break;
                    }
                } catch (ParseException e) {
                    LOG.error("按时长新增加班申请单，解析日期字符串失败", e);
                }
                index++;
            }

            // With no existing dates the search loop never runs, and each new date takes its own
            // index in the selection.
            if (params.isEmpty()) {
                indexList.add(seleIndex);
                continue;
            }

            //如果是日期最大，则放在最后一个index
            if (isMax) {
                indexList.add(params.size() + addIndex);
                addIndex++;
            }
        }
    }

    /**
     * Drops the rows whose dates were deselected, and only when earlier dates existed. It finds
     * each dropped date's index in the sorted list collect and removes the rows at those indices
     * from dynamicObjects. It also removes the dates from collect, so that the later otdate writes
     * line up with the remaining rows.
     */
    private void removeDate(IFormView view, List<String> selectDates, List<String> params, List<String> collect, DynamicObjectCollection dynamicObjects) {
        List<String> removeList = new ArrayList<>(8);
        List<Integer> removeIndexList = new ArrayList<>(8);
        if(!params.isEmpty()){
            //获取需要移除掉的日期
            for (String param : params) {
                if (!selectDates.contains(param)) {
                    removeList.add(param);
                }
            }

            for (String remove : removeList) {
                for (int index = 0;index < collect.size();index++) {
                    if(remove.equals(collect.get(index))){
                        removeIndexList.add(index);
                    }
                }
            }
            // Removing from the last index back keeps the earlier indices valid, given that they
            // were gathered in ascending order. That holds when the cached dates are sorted, as
            // setSelectDates writes them.
            for (int index = removeIndexList.size() - 1;index > -1;index--) {
                dynamicObjects.remove(dynamicObjects.get(removeIndexList.get(index)));
            }
            for (String remove : removeList) {
                collect.remove(remove);
            }
            view.updateView("scentry");
        }
    }

    /**
     * Rebuilds the selected-date label and cache from the otdate values of the long entry, in row
     * order and skipping rows without a date; with none, the label and cache become empty.
     */
    public void setTotalDate(IFormView view, String delDateStr){
        view.getPageCache().get("selectedoverdate");
        //同步分录日期
        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());
        List<String> dateStrList = new ArrayList<>(10);
        for (DynamicObject entryDy : entryEntity) {
            Date dutyDate = entryDy.getDate("otdate");
            if(dutyDate != null){
                dateStrList.add(WTCInteDateUtil.getUserSimpleDateFormat().format(dutyDate));
            }
        }
        String dateStr = "";
        if(dateStrList.size() > 0){
            dateStr = String.join(",", dateStrList);
        }
        Label label = view.getControl("selectedoverdate");
        label.setText(dateStr);
        view.getPageCache().put("selectedoverdate", dateStr);
    }

    /**
     * Sums intottime over the segment entry, scales it by 1000 into the milliseconds getStrTime
     * expects, and shows the result in totaltime. For example, rows of 3600 and 1800 give
     * 5,400,000 ms, shown as 1h30min.
     */
    public void setTotelDate(IFormView view) {
        DynamicObjectCollection sdEntry = view.getModel().getEntryEntity("sdentry");
        long totalTime = 0L;
        for (DynamicObject dynamicObject : sdEntry) {
            // Multiplying by 1000L makes the product long, so large totals do not wrap at the int
            // range.
            long otTime = dynamicObject.getInt("intottime") * 1000L;
            totalTime += otTime;
        }
        String strTime = getStrTime(totalTime);
        Label totalTimeLabel = view.getControl("totaltime");
        totalTimeLabel.setText(strTime);
    }

    /**
     * Gives the same total for the long entry, taken from otdtime. Rows marked -1 by
     * setSelectDates are left out, and the sum is scaled to milliseconds once at the end.
     */
    public void setTotelDateLong(IFormView view) {
        DynamicObjectCollection sdEntry = view.getModel().getEntryEntity("scentry");
        long totalTime = 0L;
        for (DynamicObject dynamicObject : sdEntry) {
            long otTime = dynamicObject.getLong("otdtime");
            if (otTime != -1) {
                totalTime += otTime;
            }
        }
        String strTime = getStrTime(totalTime * 1000L);
        Label totalTimeLabel = view.getControl("totaltime");
        totalTimeLabel.setText(strTime);
    }

    /**
     * 选择日期后设置编辑状态只读
     * @param view
     */
    public void setEnableAfterSelectCustomDate(IFormView view){
        // Locks compentype on each long-entry row that has no dutydate; rows with one keep their
        // state, and an empty entry is left alone.
        DynamicObjectCollection scEntry = view.getModel().getEntryEntity("scentry");
        if(WTCCollections.isEmpty(scEntry)){
            return;
        }
        for (int index = 0; index < scEntry.size(); index++) {
            Object dutyDate = scEntry.get(index).get("dutydate");
            if(dutyDate == null){
                view.setEnable(Boolean.FALSE,index, "compentype");
            }
        }
    }

    /**
     * Works like setTotalDate but formats each date in the system time zone and user format, and
     * leaves the label and cache untouched when no row has a date.
     */
    public void setSelectedoverdate(IFormView view) {
        DynamicObjectCollection sdEntry = view.getModel().getEntryEntity("scentry");
        StringBuilder builder = new StringBuilder(128);
        for (DynamicObject dynamicObject : sdEntry) {
            Date otDate = dynamicObject.getDate("otdate");
            //选择日期后回填申请单据页面
            if (otDate != null) {
                builder.append(WTCInteDateUtil.formatDateBySysTzAndUserFmt(otDate)).append(',');
            }
        }
        if (builder.length() > 0) {
            String dateStr = builder.substring(0, builder.length() - 1);
            Label label = view.getControl("selectedoverdate");
            label.setText(dateStr);
            view.getPageCache().put("selectedoverdate", dateStr);
        }
    }

    /**
     * Formats a millisecond span as hours and minutes, leaving out zero parts and any seconds
     * below a minute. mins holds the seconds past the whole hours, min is those seconds in
     * minutes, and hour is the whole hours. For example, 5,400,000 gives 5400 s, mins 1800, min 30
     * and hour 1, so "1h30min"; both 59,000 and 0 give an empty string.
     */
    public static String getStrTime(long time) {
        long mins = time / 1000 % 3600;
        long min = mins / 60;
        long hour = (time / 1000 - mins) / 3600;

        StringBuilder stringBuilder = new StringBuilder();
        if (hour != 0L) {
            stringBuilder.append(hour).append('h');
        }
        if (min != 0L) {
            stringBuilder.append(min).append("min");
        }
        return stringBuilder.toString();
    }

    /**
     * 处理变更考勤档案
     *
     * @param formView
     */
    public void handleChangeAttFile(IFormView formView) {
        // Checks that the newly chosen attendance file has a plan, using the same apply attributes
        // as the no-date path of queryOverworkType. On failure only the first message is shown as
        // a tip, and the chosen file stays on the form; a null view is ignored.
        if(formView == null){
            return;
        }
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr();
        unifyBillApplyAttr.setAttFileF7AuthAppId(formView.getFormShowParameter().getAppId());
        unifyBillApplyAttr.setAttFileAuthField("attfilebasef7");
        unifyBillApplyAttr.setAttFileF7AuthEntity( formView.getEntityId());
        unifyBillApplyAttr.setOpKey("save");
        unifyBillApplyAttr.setEntityNumber( formView.getEntityId());
        //校验考勤档案是否有方案
        OTBillHelper otBillHelper = new OTBillHelper(new DynamicObject[]{ formView.getModel().getDataEntity(true)}, unifyBillApplyAttr);
        BillCheckResult billCheckResult = otBillHelper
                .checkHaveAttFileHavePlan(formView.getModel().getDataEntity(true));
        if (!billCheckResult.isVerifyResult()) {
            formView.showTipNotification(billCheckResult.getMsg().get(0));
        }
    }

    /**
     * 清空分录数据
     *
     * @param formView
     */
    public void cleanEndity(IFormView formView) {
        // Resets the entry area. It clears the active entry named by the cached suffix, adds one
        // blank row to sdentry only, and empties the date label, the date cache and the total time. It
        // then re-applies the card header and removes every attachment from the panel. A missing
        // or unknown suffix leaves everything unchanged.
        if (formView == null) {
            return;
        }
        IDataModel dataModel = formView.getModel();
        //加班分录
        String cache = formView.getPageCache().get("cache_entrysuffix");
        String entryName = this.getEntryName(cache);
        LOG.info("MobOverworkBusiness.cleanEndity cache is {},entryName is {}",cache,entryName);
        if (HRStringUtils.isEmpty(entryName)) {
            return;
        }
        Label label = formView.getControl("selectedoverdate");
        label.setText("");
        dataModel.deleteEntryData(entryName);
        if (OtApplyTypeEnum.OT_SD.getCode().equals(entryName)) {
            dataModel.batchCreateNewEntryRow(entryName, 1);
        }
        formView.getPageCache().put("selectedoverdate", null);
        //设置加班时长的文本
        Label totalTime = formView.getControl("totaltime");
        totalTime.setText("");

        // Header visibility depends on the new row count, so it is applied after the rows change.
        this.showEntryCardHeader(formView, cache);

        AttachmentPanel attachmentpanel = formView.getControl("attachmentpanel");
        //先移除
        List<Map<String, Object>> attachmentDataList = attachmentpanel.getAttachmentData();
        for(Map<String, Object> attachmentData : attachmentDataList) {
            attachmentpanel.remove(attachmentData);
        }

        formView.updateView(entryName);
    }

    /**
     * 变更加班页面
     *
     * @param view
     * @param self
     */
    public void openChangeView(IFormView view, boolean self) {
        // Reads the bill's current state from the database by id, instead of using the form's
        // copy, then branches on billstatus. A missing bill or "F" shows an error, "C" opens the
        // change page after the frozen check, and any other status does nothing.
        final long id = view.getModel().getDataEntity().getLong("id");
        //查询所有数据
        HRBaseServiceHelper ottypeDao = new HRBaseServiceHelper("wtom_overtimeapplybill");
        QFilter enable = new QFilter("id", "=", id);
        DynamicObject query = ottypeDao.loadDynamicObject(enable);
        if (query == null) {
            view.showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中不存在，可能已经被删除。", "MobOTApplyDetailPlugin_1", "wtc-wtom-formplugin"));
        } else if ("F".equals(query.getString("billstatus"))) {
            view.showErrorNotification(ResManager.loadKDString("您要读取的加班申请单数据在系统中已被废弃。", "MobOTApplyDetailPlugin_2", "wtc-wtom-formplugin"));
        } else if ("C".equals(query.getString("billstatus"))) {

            boolean passFrozen = OTApplyBillCommonService.getInstance().checkChangeFrozen(query, view);
            if(! passFrozen){
                return;
            }

            Map<String, Object> param = new HashMap<>(16);
            param.put("id", String.valueOf(id));
            // self chooses the wtom_otselfbillchange_m form, otherwise wtom_otbillchange_m is
            // opened; the current employee id is passed along under employee_cache.
            String openFormId = self ? "wtom_otselfbillchange_m" : "wtom_otbillchange_m";
            param.put("employee_cache", BillUnifyService.getEmployeeBoId(view));
            BillContainerService.getInstance().openChangePage(view, openFormId,
                param);
        }
    }

    /**
     * 提交时校验单据多加班时段的明细是否存在同天的
     * @param formView
     * @return
     */
    public boolean showTipMultiPeriodInOneDay(IFormView formView){
        // Returns true at the first otdate that repeats in the long entry and shows a tip naming
        // that date. Dates are compared as formatted strings, so two times on one day count as the
        // same. Rows without otdate are ignored, and if no date repeats the method returns false.
        IDataModel model = formView.getModel();
        DynamicObjectCollection entryEntity = model.getEntryEntity(OtApplyTypeEnum.OT_SC.getCode());
        Set<String> dateStr = new HashSet<>(16);
        for (DynamicObject entryDy : entryEntity) {
            Date dutyDate = entryDy.getDate("otdate");
            if (dutyDate == null) {
                continue;
            }
            String formatDate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(dutyDate);
            if(dateStr.contains(formatDate)){
                String tip = ResManager.loadKDString("单据{0}存在多个时段的加班明细，请在PC端进行调整。",
                    "MobOverworkBusiness_6",
                    "wtc-wtom-business");
                formView.showTipNotification(MessageFormat.format(tip, formatDate));
                return true;
            }
            dateStr.add(formatDate);
        }
        return false;
    }
    public void handleBeforeDeleteEntry(IFormView view,
        BeforeDoOperationEventArgs args,
        AbstractMobFormPlugin callbackTarget) {
        // Turns a direct delete into a confirmation. It picks the entry and callback id by apply
        // type, treating anything but the segment type as long, and does nothing more when
        // checkMinEntryCount returns true.
        String applyType = (String)view.getModel().getValue("otapplytype");
        String entryEntity;
        String callbackId;
        if(HRStringUtils.equals(applyType, OtApplyTypeEnum.OT_SD.getNum())){
            entryEntity = "sdentry";
            callbackId = "vectorap_seg";
        }else{
            entryEntity = "scentry";
            callbackId = "vectorap_long";
        }
        //手机端加班申请单限制少于1个加班期间不可删除
        if(MobileCommonServiceHelper.getInstance().checkMinEntryCount(view, args, entryEntity)){
            return;
        }
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callbackId, callbackTarget);
        view.showConfirm(
            ResManager.loadKDString("确认删除当前加班？", "ApplyOverTimeBillPlugin_0", "wtc-wtom-formplugin"),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
        // Cancelling here stops the original delete; what happens on OK is left to
        // callbackTarget's handling of callbackId.
        args.setCancel(true);
    }

}
