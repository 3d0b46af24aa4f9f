// Stand-in for the platform's bill system parameter query: the first object stored under "wtbs_billsysparam", else an empty attachment format.
package kd.wtc.wtbs.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemStore;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

public class SystemParamQueryUtil {

    public static BillSystemParam getBillSystemParam() {
        BillSystemParam param = new BillSystemParam();
        List<DynamicObject> stored = MemStore.query("wtbs_billsysparam");
        String format = stored.isEmpty() ? null : stored.get(0).getString("attachmentformat");
        param.setAttachmentFormat(format == null ? "" : format);
        return param;
    }
}
