/*
 * Keeps the single-row sub-page of an overtime application bill in step with its parent form. When
 * the bill opens, handleSingleStyle builds a value map from the first row of the entry collection
 * chosen by the apply type, adds some header fields, and passes it to BillStyleService. After a
 * successful refresh-type operation, or a change of iscancel, the single-row view is found through
 * the page id kept in the parent's page cache. That view then takes the parent's status,
 * editability and entry values again, and both models are marked unchanged. Before closing,
 * changed fields in the first entry row trigger a confirm dialog, and getSingleEmpty builds the
 * "cannot be empty" tip.
 */
package kd.wtc.wtom.business;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckMsgEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

/**
 * 加班申请单打开单行
 */
public class OTBillStyleService {
    // 可刷新的操作
    private static final Set<String> REFRESH_OP = ImmutableSetUtil.of("save", "unsubmit", "submit", "submiteffect", "discard");

    /**
     * A private constructor plus the holder class below make getInstance the only source of the
     * shared, stateless instance.
     */
    private OTBillStyleService() {
    }

    /**
     * Holder idiom: the JVM creates SINGLETON lazily and once, when getInstance first touches this
     * class.
     */
    private static class SingletonInstance {
        private static final OTBillStyleService SINGLETON = new OTBillStyleService();
    }

    public static OTBillStyleService getInstance() {
        return SingletonInstance.SINGLETON;
    }

    /**
     * @param billView 父页面
     * @param openPage 需要打开的单行页面
     */
    public void handleSingleStyle(IFormView billView, String openPage) {
        // A null view opens nothing and gives no error.
        if (billView == null) {
            return;
        }
        IDataModel model = billView.getModel();
        HashMap<String, Object> param = new HashMap<>(16);
        BillStyleService singleTypeService = BillStyleService.getInstance();
        // Only when BillStyleService reports the single-row style for the current entity is
        // anything opened; otherwise the method does nothing.
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(model.getDataEntity(true));
        if (openSingleStyle) {
            // 获取分录值
            DynamicObjectCollection collection = getOTEntryColl(billView);
            // Only the first entry row is forwarded, and later rows are ignored. The collection is
            // null when the apply type matches neither entry kind, and then only the header values
            // below are passed.
            if (collection != null && collection.size() > 0) {
                DynamicObject dynamicObject = collection.get(0);
                param.putAll(singleTypeService.convertValToMap(dynamicObject));
            }
            // 传递单据头字段
            param.put("iscancel", model.getValue("iscancel"));
            param.put("otapplytype", model.getValue("otapplytype"));
            param.put("parent", model.getDataEntity().getLong("parent"));
            param.put("ischange", model.getValue("ischange"));
            // Both the OT_SC and OT_SD entry codes are passed whatever the current apply type is,
            // together with the two flex panel keys.
            singleTypeService.openSingleFlex(billView, param, model.getDataEntity(true), openPage, Sets.newHashSet(OtApplyTypeEnum.OT_SC.getCode(), OtApplyTypeEnum.OT_SD.getCode(), "flexpanelap9999", "flexpanelap91"));

        }
    }

    /**
     * 获取加班申请类型加班申请明细
     */
    public DynamicObjectCollection getOTEntryColl(IFormView billView) {
        if (billView == null) {
            return null;
        }
        DynamicObject dataEntity = billView.getModel().getDataEntity(true);
        // The stored apply type is compared with the enum's num, but the entry is read by the
        // enum's code. For example, a value equal to OT_SD's num returns the collection named by
        // OT_SD's code. A null or unmatched value returns null.
        String applyType =dataEntity.getString("otapplytype");
        DynamicObjectCollection collection = null;
        if (OtApplyTypeEnum.OT_SC.getNum().equals(applyType)) {
            collection = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SC.getCode());
        } else if (OtApplyTypeEnum.OT_SD.getNum().equals(applyType)) {
            collection = dataEntity.getDynamicObjectCollection(OtApplyTypeEnum.OT_SD.getCode());
        }
        return collection;
    }

    /**
     * 操作成功后刷新单行页面
     *
     * @param parentView                              父页面
     * @param afterDoOperationEventArgs               事件入参
     * @param booleanMap                              可编辑控制
     */
    public void changeSingleFlexStatus(IFormView parentView, AfterDoOperationEventArgs afterDoOperationEventArgs, Map<Integer, Boolean> booleanMap) {
        if (parentView == null) {
            return;
        }
        // This assumes the event source is a FormOperate; any other source type would fail this
        // cast.
        FormOperate source = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        // All three checks must pass. A failed "save" or a successful operation outside REFRESH_OP
        // leaves the single-row page untouched.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess() && REFRESH_OP.contains(operateKey)) {
            boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(parentView.getModel().getDataEntity(true));
            // The page id is read from the parent's cache under CACHE_SINGLE_FLEX_PAGE_ID; the
            // null check below skips the refresh when no single-row view is found for it.
            String singlePageId = parentView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
            IFormView singleView = parentView.getView(singlePageId);
            if (openSingleStyle && singleView != null) {
                if (booleanMap != null) {
                    // 设置 compentyped 是否可编辑
                    setCompentEnable(booleanMap, parentView, singleView);
                }

                // The single-row page always mirrors the parent form's current show status after
                // the operation.
                singleView.setStatus(parentView.getFormShowParameter().getStatus());
                getInstance().setParentViewValToSingleModel(parentView, singleView);
                // 通过父页面发送单行页面的指令
                parentView.sendFormAction(singleView);
                // Both dirty flags are cleared after the programmatic copy, so the sync itself is
                // not treated as an unsaved user edit.
                singleView.getModel().setDataChanged(false);
                parentView.getModel().setDataChanged(false);
            }
        }
    }

    /**
     * 关闭前校验
     */
    public void singleBeforeCloseEvent(IFormView billView, BeforeClosedEvent event, AbstractBillPlugIn billPlugIn) {
        if (billView == null) {
            return;
        }
        try {
            // This is a probe call: if reading the entity throws a KDException, the method returns
            // and no close check runs.
            billView.getModel().getDataEntity();
        } catch (KDException exception) {
            // 数据模型不可用时不做校验
            return;
        }
        // 不需要提示的字段
        Set<String> unNotify = Sets.newHashSet("avoidscdelete", "avoidsddelete", "scmobileentryfield", "billentryname_long", "sdmobileentryfield", "billentryname_seg",
                "dutydate", "intottime","ottime", "otdstarttime", "otdendtime", "otdutydate");
        IDataModel model = billView.getModel();
        BillStyleService singleTypeService = BillStyleService.getInstance();
        boolean openSingleStyle = singleTypeService.isOpenSingleStyle(model.getDataEntity(true));
        String singlePageId = billView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
        IFormView singleView = billView.getView(singlePageId);
        if (openSingleStyle && singleView != null) {
            DynamicObjectCollection otEntryColl = getInstance().getOTEntryColl(billView);
            // 分录为空时不校验
            if (otEntryColl == null || otEntryColl.size() == 0) {
                return;
            }
            DynamicObject entryDy = otEntryColl.get(0);
            // 组装字段别名和字段名称
            Map<String, LocaleString> fieldAndName = new HashMap<>(16);
            // Builds a map from property alias to display name. Excluded fields and properties
            // without a display name are left out, so they can never be reported.
            for (IDataEntityProperty property : entryDy.getDataEntityType().getProperties()) {
                if (unNotify.contains(property.getName())) {
                    continue;
                }
                LocaleString displayName = property.getDisplayName();
                if (displayName != null) {
                    fieldAndName.put(property.getAlias(), displayName);
                }
            }

            DataEntityState dataEntityState = entryDy.getDataEntityState();
            // Only business-changed properties of the first entry row are checked. Edits elsewhere
            // in the model do not raise this prompt.
            Iterable<IDataEntityProperty> bizChangedProperties = dataEntityState.getBizChangedProperties();
            Set<String> changeField = new HashSet<>(16);
            for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
                // Lookup is by alias, so excluded or unnamed fields drop out here. Because
                // changeField is a set, two fields with the same localized name appear once.
                LocaleString displayName = fieldAndName.get(bizChangedProperty.getAlias());
                if (displayName != null) {
                    changeField.add(displayName.getLocaleValue());
                }
            }
            model.getDataChanged();
            if (CollectionUtils.isNotEmpty(changeField)) {
                // 出现提醒, 需要阻止
                event.setCancel(true);
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", billPlugIn);
                // 按钮名称
                Map<Integer, String> btnNameMaps = new HashMap<>(16);
                // Button captions are keyed by MessageBoxResult values: Cancel becomes "back to
                // edit" and Yes becomes "exit directly".
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑"
                    , "OTBillSingleStyleService_0", "wtc-wtom-business", new Object[0]));
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出"
                    , "OTBillSingleStyleService_1", "wtc-wtom-business", new Object[0]));
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("您有更改内容，是否不保存直接退出？"
                    , "OTBillSingleStyleService_2", "wtc-wtom-business", new Object[0])
                    + "\r\n" + ResManager.loadKDString("若不保存，将丢失这些更改。"
                    , "OTBillSingleStyleService_3", "wtc-wtom-business", new Object[0]);
                // 换行
                msg = StringUtils.isNotBlank(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
                String changeBegin = ResManager.loadKDString("单据头变动字段：", "OTBillSingleStyleService_4",
                        "wtc-wtom-business", new Object[0]);
                // The changed field names are joined with the common symbol after the prefix. For
                // fields A and B the result is prefix + A + symbol + B. Their order follows
                // HashSet iteration, so it is not fixed.
                String info = changeBegin + String.join(WTCSymbolMultiLanguageUtil.getCommonSymbol(), changeField);
                billView.showConfirm(msg, info, options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
            }
        }
    }

    /**
     * 单行点击按钮获取校验提醒
     */
    public String getSingleEmpty(String... keys) {
        // Only these six keys have messages; any other key passed in is ignored.
        Map<String, String> keyTipVal = new HashMap<>(16);
        keyTipVal.put("sdottype", ApplyBillCheckMsgEnum.SDOTTYPE.getMsg());
        keyTipVal.put("otstartdate", ApplyBillCheckMsgEnum.OTSTARTDATE.getMsg());
        keyTipVal.put("otenddate", ApplyBillCheckMsgEnum.OTENDDATE.getMsg());
        keyTipVal.put("scottype", ApplyBillCheckMsgEnum.SCOTTYPE.getMsg());
        keyTipVal.put("otdate", ApplyBillCheckMsgEnum.OTDATE.getMsg());
        keyTipVal.put("otdtime", ApplyBillCheckMsgEnum.OTDTIME.getMsg());

        String notEmpty = ResManager.loadKDString("{0}不能为空。", "OTBillSingleStyleService_5",
                "wtc-wtom-business", new Object[0]);
        List<String> unPassKey = new ArrayList<>(10);
        // Messages follow the argument order, and a key passed twice adds its message twice.
        for (String key : keys) {
            String name = keyTipVal.get(key);
            if (HRStringUtils.isNotEmpty(name)){
                unPassKey.add(name);
            }
        }
        // With no keys, or no recognised keys, the result is an empty string rather than a
        // message.
        if (WTCCollections.isEmpty(unPassKey)) {
            return "";
        }
        String keysVal = String.join(WTCSymbolMultiLanguageUtil.getCaesuraSymbol(), unPassKey);
        // For keys "otdate" and "otdtime", the two messages are joined with the caesura symbol and
        // placed into {0} of the "cannot be empty" pattern.
        return MessageFormat.format(notEmpty, keysVal);
    }

    /**
     * 数据从多行拷贝到单行
     */
    public void setParentViewValToSingleModel(IFormView parentView, IFormView singleView) {
        if (parentView == null || singleView == null) {
            return;
        }
        // If the entry is null or has no rows, the map stays empty and setModelVal receives no
        // values.
        HashMap<String, Object> param = new HashMap<>(16);
        BillStyleService singleTypeService = BillStyleService.getInstance();
        // 获取分录值
        DynamicObjectCollection collection = getInstance().getOTEntryColl(parentView);
        if (collection != null && collection.size() > 0) {
            DynamicObject dynamicObject = collection.get(0);
            param.putAll(singleTypeService.convertValToMap(dynamicObject));
        }
        // Values go to the single view through BillStyleService with an empty set and -1 as the
        // last two arguments.
        singleTypeService.setModelVal(singleView, param, Collections.emptySet(), -1);
        return;
    }

    /**
     * 单行页面设置 compentyped 是否可编辑，撤销时不可编辑
     */
    private void setCompentEnable(Map<Integer, Boolean> booleanMap, IFormView parentView, IFormView singleView) {
        IDataModel parentModel = parentView.getModel();
        // A null iscancel counts as false; otherwise the value is cast to boolean.
        boolean isCancel = parentModel.getValue("iscancel") != null && (boolean)parentModel.getValue("iscancel");
        if (!kd.bos.orm.util.CollectionUtils.isEmpty(booleanMap)) {
            // Every entry sets the same "compentyped" field, so the last entry in iteration order
            // decides its state and the keys are never read. When iscancel is true, the field is
            // always disabled.
            for (Map.Entry<Integer, Boolean> entry : booleanMap.entrySet()) {
                if (isCancel) {
                    singleView.setEnable(false, "compentyped");
                    continue;
                }
                singleView.setEnable(entry.getValue(), "compentyped");
            }
        }
    }

    /**
     * 撤销标识变化时刷新单行页面
     * @param parentView           父视图
     * @param model                父模型
     * @param propertyChangedArgs  字段变更事件参数
     * @param booleanMap           可编辑控制
     */
    public void changeSingleFlexCancelStatus(IFormView parentView, IDataModel model, PropertyChangedArgs propertyChangedArgs, Map<Integer, Boolean> booleanMap) {
        if (parentView == null) {
            return;
        }
        // A null argument forces the refresh. Otherwise it runs only when the changed property is
        // iscancel.
        if (propertyChangedArgs == null || propertyChangedArgs.getProperty().getName().equals("iscancel")) {
            boolean openSingleStyle = BillStyleService.getInstance().isOpenSingleStyle(parentView.getModel().getDataEntity(true));
            String singlePageId = parentView.getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
            IFormView singleView = parentView.getView(singlePageId);
            if (openSingleStyle && singleView != null) {
                singleView.setStatus(parentView.getFormShowParameter().getStatus());
                // The cancel flag is read from the passed model, while the other reads here go
                // through parentView.
                boolean isCancel = model.getDataEntity().getBoolean("iscancel");
                // These three fields are disabled when the bill is cancelled and enabled again
                // when it is not.
                singleView.setEnable(!isCancel, "sdottype", "otstartdate", "otenddate");
                setCompentEnable(booleanMap, parentView, singleView);
                // 撤销时时长清零
                if (isCancel) {
                    // The parent's ottime is zeroed before the copy to the single view below, so
                    // the copy sees the zeroed state.
                    parentView.getModel().setValue("ottime", "0");
                }
                getInstance().setParentViewValToSingleModel(parentView, singleView);
                // The "sdflex" control is redrawn explicitly after the values are copied.
                singleView.updateView("sdflex");
                parentView.sendFormAction(singleView);
                singleView.getModel().setDataChanged(false);
                parentView.getModel().setDataChanged(false);
            }
        }
    }
}
