/*
 * Checks that BatchOtInfoService.checkOtRule takes the people count from the form's countotentry
 * field: 999 passes, and 1000 or more fails with the limit message.
 */
package kd.wtc.wtom.business.batch;

import static kd.wtc.wtom.example.OtSampleData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.wtc.wtbs.common.model.BillResponse;

public class BatchOtInfoServiceTest {

    @Test
    public void peopleOverTheRowLimitFailTheOtRuleCheck() {
        long file = attFile(employee("E1", "Zhang San"), day("2024-01-01"), day("2024-12-31"));
        DynamicObject info = batchOtInfo(time("2024-03-04 18:30"), time("2024-03-04 20:30"), otType("OT1", "Workday OT"),
                file);
        FormDataModel model = new FormDataModel(info);

        // The rule reads the count field, not the number of entry rows, so setting it alone moves
        // the result.
        info.set("countotentry", 999);
        assertTrue(new BatchOtInfoService().checkOtRule(model).isSuccess());
        info.set("countotentry", 1000);
        BillResponse overLimit = new BatchOtInfoService().checkOtRule(model);

        assertEquals(false, overLimit.isSuccess());
        assertEquals(Collections.singletonList("加班人员不能超过1000人。"), overLimit.getMessage());
    }
}
