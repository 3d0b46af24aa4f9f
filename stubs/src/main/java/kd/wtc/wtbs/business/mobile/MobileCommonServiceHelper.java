// Stand-in for the base services' MobileCommonServiceHelper: on the mobile bill a row may not be deleted when it is the entry's last one.
package kd.wtc.wtbs.business.mobile;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

public class MobileCommonServiceHelper {

    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * True (and the operation cancelled, with a tip) when the entry holds at most one row, so
     * deleting would leave none.
     */
    public boolean checkMinEntryCount(IFormView view, BeforeDoOperationEventArgs args, String entryKey) {
        DynamicObjectCollection rows = view.getModel().getEntryEntity(entryKey);
        if (rows != null && rows.size() > 1) {
            return false;
        }
        view.showTipNotification(ResManager.loadKDString("至少需要保留一条明细，不能删除。",
                "MobileCommonServiceHelper_0", "wtc-wtbs-business"));
        args.setCancel(true);
        return true;
    }
}
