/*
 * Guards the change operation on an overtime bill list before it runs. It reads the selected rows,
 * loads the chosen bill, and runs checks in a fixed order: a single bill, status "C", the change
 * frozen period, and then, if enabled, the proxy-entry rules for the apply-bill list and the
 * personal list. Each failing check sets cancel on the event, and all but the frozen-period check
 * also show a tip, so the change goes ahead only when every check passes.
 */
package kd.wtc.wtom.business.view;

import java.util.HashSet;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtom.business.OTKdStringHelper;
import kd.wtc.wtom.business.web.OTApplyBillCommonService;

public class OtBillListCommonService {




    /**
     * Each early rejection returns at once, so the database query and the later checks run only
     * for one selected bill in status "C".
     */
    public void beforeDoOperationOfChange(BeforeDoOperationEventArgs args, IFormView formView){
        // Keys are kept in a set so the same bill selected twice counts once; the size check below
        // uses this key set, not the row count.
        HashSet<ListSelectedRow> selectedRows = new HashSet<>();
        HashSet<Long> ids = new HashSet<>();
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        listSelectedData.forEach(selectedRow -> {
            long pk = (long) selectedRow.getPrimaryKeyValue();
            ids.add(pk);
            selectedRows.add(selectedRow);
        });

        // No bill, or two or more distinct bills, are rejected with the choose-one tip.
        if(ids.size() != 1){
            formView.showTipNotification(OTKdStringHelper.chooseOne());
            args.setCancel(true);
            return;
        }
        //校验单据状态
        ListSelectedRow row = selectedRows.iterator().next();
        String billStatus = row.getBillStatus();
        // Only bill status "C" passes; any other status, including null, is rejected with the tip
        // that only approved bills may be changed.
        if(!HRStringUtils.equals("C", billStatus)){
            formView.showTipNotification(ResManager.loadKDString("只允许变更审批通过的单据。","OtBillListCommonService_0", "wtc-wtom-business",new Object[0]));
            args.setCancel(true);
            return;
        }

        long id = (long) row.getPrimaryKeyValue();
        //查询单据
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtom_overtimeapplybill");
        DynamicObject dynamicObject = helper.queryOne(id);

        // 冻结期校验
        boolean passFrozen = OTApplyBillCommonService.getInstance().checkChangeFrozen(dynamicObject, formView);
        // Only cancel is set here; this method shows no tip of its own for a frozen-period
        // failure.
        if (!passFrozen) {
            args.setCancel(true);
            return;
        }

        //校验单据是否可以被他人代录
        boolean checkBillBusTypeOnOp = BillCommonService.getInstance().isCheckBillBusTypeOnOp();
        // The proxy-entry rules apply only when BillCommonService.isCheckBillBusTypeOnOp returns
        // true.
        if(checkBillBusTypeOnOp){
            // The cast requires the form view to be a ListView; its bill form id then picks which
            // of the two rules below applies.
            ListView listView = (ListView) formView;
            long currUserId = RequestContext.get().getCurrUserId();
            // The current user counts as the creator only when their id equals the base data id of
            // the bill's creator field.
            boolean isCreateByMe = currUserId == WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "creator");
            if (HRStringUtils.equals("wtom_overtimeapplybill", listView.getBillFormId())){//加班申请单
                // On the overtime apply bill list, the change is rejected only when
                // verifyAttFileContainsCurrentUser returns true and the current user did not
                // create the bill.
                if(BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{dynamicObject}, formView)){
                    if (!isCreateByMe) {//登录人不是单据的创建者
                        formView.showTipNotification(ResManager.loadKDString("此单由他人代您发起，无法变更。","OtBillListCommonService_1", "wtc-wtom-business",new Object[0]));
                        args.setCancel(true);
                    }
                }
            }

            // On the personal list, a bill not applied by the employee (applytyperadio other than
            // "0", self) that another user created cannot be changed here. Neither branch returns,
            // but the two form ids cannot both match.
            if (HRStringUtils.equals("wtom_otbillself", listView.getBillFormId())) {//加班申请个人单
                if (!HRStringUtils.equals(dynamicObject.getString("applytyperadio"), "0") && !isCreateByMe) {
                    formView.showTipNotification(ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。","OtBillListCommonService_2", "wtc-wtom-business",new Object[0]));
                    args.setCancel(true);
                }
            }
        }
    }

}
