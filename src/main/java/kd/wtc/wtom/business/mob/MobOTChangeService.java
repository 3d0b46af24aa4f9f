/*
 * Fills in the mobile overtime change form and manages its edit lock. It labels the apply type and
 * total time from the bill, numbers the detail rows of whichever entry collection the apply type
 * selects, maps between list and detail form ids, stamps the submitter and submit date, and sets
 * title labels from the attendance file name. setOtBillInfo is the usual entry point: it always
 * refreshes the summary and renumbers rows only when changeType is "1".
 * releaseMutexIfIsCurrentUser folds the list and detail form ids into the bill entity id, then
 * releases the "modify" lock only when a bos_datalock row for the current user exists.
 */
package kd.wtc.wtom.business.mob;

import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;

public class MobOTChangeService {

    /**
     * Lazily created shared instance returned by getInstance; the class has no other fields, so
     * every caller works through the same stateless object.
     */
    private static MobOTChangeService mobOTChangeService;

    public static MobOTChangeService getInstance() {
        if (Objects.isNull(mobOTChangeService)) {
            mobOTChangeService = new MobOTChangeService();
        }
        return mobOTChangeService;
    }

    /**
     * 设置单据信息，包括加班明细和加班类型
     * @param view 视图
     * @param changeType 加班类型
     * @param isCancel 是否取消
     */
    public void setOtBillInfo(IFormView view, String changeType, boolean isCancel) {
        // 设置加班单摘要
        setOtBillSummary(view);
        // 设置时段加班的顺序
        if ("1".equals(changeType)) {
            // The changeType argument decides whether rows are numbered at all, while
            // setOtEntryIndex re-reads the bill's own otapplytype to pick the entry collection.
            setOtEntryIndex(view.getModel(), isCancel);
        }
    }

    /**
     * 设置加班单摘要
     */
    private void setOtBillSummary(IFormView view) {
        // 加班类型
        IDataModel model = view.getModel();
        DynamicObject otBill = model.getDataEntity();
        String otApplyType = otBill.getString("otapplytype");
        Label otApplyTypeLabel = view.getControl("otapplytype");
        // Any otapplytype other than "1", including null, is labelled as by duration.
        if ("1".equals(otApplyType)) {
            // getControl may find no such control on the current form, so each label is
            // null-checked before use.
            if (null != otApplyTypeLabel) {
                otApplyTypeLabel.setText(ResManager.loadKDString("按时段", "MobOTChangeService_0", "wtc-wtom-business", new Object[0]));
            }
        } else {
            if (null != otApplyTypeLabel) {
                otApplyTypeLabel.setText(ResManager.loadKDString("按时长", "MobOTChangeService_1", "wtc-wtom-business", new Object[0]));
            }
        }
        // 总时长
        Label allOtTimeLabel = view.getControl("totaltime");
        if (null != allOtTimeLabel) {
            // Shows the stored text form of the total time, not the numeric vatime value.
            String vaTime = otBill.getString("vatimetext");
            allOtTimeLabel.setText(vaTime);
        }
    }

    /**
     * 设置加班申请明细顺序
     * @param model 模型
     * @param isCancel 是否取消，取消时只设置序号
     */
    public void setOtEntryIndex(IDataModel model, boolean isCancel) {
        // 加班单
        DynamicObject otBill = model.getDataEntity();
        // Apply type "1" numbers the sdentry rows into billentryname_seg; any other value,
        // including null, numbers the scentry rows into billentryname_long.
        String otApplyType = otBill.getString("otapplytype");
        if ("1".equals(otApplyType)) {
            DynamicObjectCollection busTripBillEntry = otBill.getDynamicObjectCollection("sdentry");
            for (int index = 0; index < busTripBillEntry.size(); index++) {
                Object billEntryName;
                // Outside cancel mode each row gets the localized template with a 1-based number,
                // so the third row (index 2) is formatted with 3; in cancel mode the bare Integer
                // index + 1 is stored instead.
                if (!isCancel) {
                    billEntryName = String.format(Locale.ROOT,
                        ResManager.loadKDString("加班明细%d",
                            "VaApplyMobBusiness_4", "wtc-wtabm-business"), index + 1);
                } else {
                    billEntryName = index +1;
                }
                // Values are written by row index, so the current row order of the collection
                // fixes the numbering.
                model.setValue("billentryname_seg", billEntryName, index);
            }
        } else {
            DynamicObjectCollection busTripBillEntry = otBill.getDynamicObjectCollection("scentry");
            for (int index = 0; index < busTripBillEntry.size(); index++) {
                Object billEntryName;
                if (!isCancel) {
                    billEntryName = String.format(Locale.ROOT,
                        ResManager.loadKDString("加班明细%d",
                            "VaApplyMobBusiness_4", "wtc-wtabm-business"), index + 1);
                } else {
                    billEntryName = index +1;
                }
                model.setValue("billentryname_long", billEntryName, index);
            }
        }
    }

    /**
     * 加班电子卡列表切换到加班电子卡详情
     * @param view 视图
     * @return 加班电子卡详情
     */
    public String changeToDetail(IFormView view) {
        // Any form id other than wtom_otbillchange_m, including the self-service list, maps to the
        // self-service detail form.
        String curFormId = view.getFormShowParameter().getFormId();
        if (HRStringUtils.equals("wtom_otbillchange_m", curFormId)) {
            return "wtom_otbillchange_md";
        } else {
            return "wtom_otselfbillchange_md";
        }
    }

    /**
     * 加班电子卡详情切换到加班电子卡列表
     * @param view 视图
     * @return 加班电子卡列表
     */
    public String detailToChange(IFormView view) {
        // Any form id other than wtom_otbillchange_md falls through to the self-service list form.
        String curFormId = view.getFormShowParameter().getFormId();
        if (HRStringUtils.equals("wtom_otbillchange_md", curFormId)) {
            return "wtom_otbillchange_m";
        } else {
            return "wtom_otselfbillchange_m";
        }
    }

    /**
     * 设置提交人、提交时间、加班总时长
     * @param model 模型
     */
    public void setSubmitInfo(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity();
        // Values are set on the data entity itself; the submit date is the server clock at the
        // moment of the call.
        dataEntity.set("submitter", RequestContext.get().getCurrUserId());
        dataEntity.set("submitdate", new Date());
        dataEntity.set("vatime", 0);
    }

    /**
     * 设置加班变更标题信息
     * @param view 视图
     */
    public void setChangeTitleInfo(IFormView view) {
        Label billTitle = view.getControl("billtitle");
        if (null != billTitle) {
            DynamicObject otBill = view.getModel().getDataEntity();
            // The %s placeholder is filled with the textname read through the attfile reference of
            // the bill.
            billTitle.setText(ResManager.loadKDString("%s的加班变更单", "MobOTChangeService_2",
                    "wtc-wtom-business", otBill.getString("attfile.textname")));
        }
        Label otTypeChangeTips = view.getControl("optypechangetips");
        if (null != otTypeChangeTips) {
            String text = ResManager.loadKDString("实际没有加班，无需维护加班信息，原加班单做失效处理。",
                    "MobOTChangeService_3", "wtc-wtom-business");
            otTypeChangeTips.setText(text);
        }
    }

    /**
     * 设置加班变更标头信息
     * @param view 视图
     */
    public void setChangeDetailTitleInfo(IFormView view) {
        Label billHeader = view.getControl("billheader");
        if (null != billHeader) {
            DynamicObject otBill = view.getModel().getDataEntity();
            billHeader.setText(ResManager.loadKDString("%s的加班变更单", "MobOTChangeService_2",
                    "wtc-wtom-business", otBill.getString("attfile.textname")));
        }
    }

    /**
     * 如果传进来的单据被当前用户锁定，那么释放单据锁定
     * @param objectId 单据主键
     * @param entityType 实体ID
     */
    public void releaseMutexIfIsCurrentUser(Long objectId, String entityType) {
        // The list (_m) and detail (_md) form ids are normalised to the bill entity id the lock is
        // stored under; any other value is passed through unchanged.
        if (HRStringUtils.equals(entityType, "wtom_otbillchange_md")
                || HRStringUtils.equals(entityType, "wtom_otbillchange_m")) {
            entityType = "wtom_otbillchange";
        } else if (HRStringUtils.equals(entityType, "wtom_otselfbillchange_md")
                || HRStringUtils.equals(entityType, "wtom_otselfbillchange_m")){
            entityType = "wtom_otselfbillchange";
        }
        // 取消互斥
        if (currentUserHasMutex(objectId, entityType)) {
            WTCMutexHelper.release(entityType, "modify", String.valueOf(objectId));
        }
    }

    /**
     * 查询是否当前用户存在互斥锁
     * @param objectId 单据主键
     * @param EntityType 实体ID
     * @return 是/否
     */
    private boolean currentUserHasMutex(Long objectId, String EntityType) {
        // A null id returns false without querying, so nothing is released.
        if (Objects.isNull(objectId)) {
            return false;
        }
        QFilter operateKeyFilter = new QFilter("operationkey", "=", "modify");
        QFilter entityKeyFilter = new QFilter("entitykey", "=", EntityType);
        QFilter objectIdFilter = new QFilter("objectid", "=", String.valueOf(objectId));
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        // A lock counts as held when any bos_datalock row matches the object id as a string, the
        // "modify" operation, the entity id and the current user.
        DynamicObject[] dynamicObjects = dataLockHelper.query("id",
                new QFilter[]{objectIdFilter, operateKeyFilter, entityKeyFilter, userFilter});
        return null != dynamicObjects && dynamicObjects.length > 0;
    }

}
