/*
 * Checks that the default overtime bill query keeps only bills whose status is in the requested
 * list and that have a row dated inside the per-file date range. Of the three stored bills, the
 * status "C" by-date bill on 03-01 is the only one kept. The by-duration one on 03-02 is dropped
 * by date, and the status "A" one on 03-01 is dropped by status.
 */
package kd.wtc.wtom.business.unifybill;

import static kd.wtc.wtom.example.OtSampleData.storedBill;
import static kd.wtc.wtom.example.OtSampleData.day;
import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;
import kd.wtc.wtom.example.OtSampleData;

public class OtBillUnifyQueryServiceTest {

    @Test
    public void keepsBillsOfStatusWithARowDateInTheFileRange() {
        long emp = OtSampleData.employee("E1", "one");
        long file = OtSampleData.attFile(emp, day("2024-01-01"), day("2024-12-31"));
        DynamicObject inRange = storedBill(file, emp, "C", OtApplyTypeEnum.OT_SD, "2024-03-01", "18:00", "20:00");
        new HRBaseServiceHelper(OtSampleData.OT_BILL).save(new DynamicObject[] {inRange,
            storedBill(file, emp, "C", OtApplyTypeEnum.OT_SC, "2024-03-02", "19:00", "21:00"),
            storedBill(file, emp, "A", OtApplyTypeEnum.OT_SD, "2024-03-01", "08:00", "10:00")});
        OtBillQueryParam param = new OtBillQueryParam();
        param.setBillStatusList(Collections.singletonList("C"));
        // Start and end are both 03-01, so a one-day range still matches rows on that day; the
        // range is inclusive.
        param.setBillQueryDateRangeParamList(Collections.singletonList(
            new BillQueryParam.BillQueryDateRangeParam(file, day("2024-03-01"), day("2024-03-01"))));

        List<DynamicObject> bills = new OtBillUnifyQueryService(param).getBillOfDefault();

        assertEquals(1, bills.size());
        // Matching on primary key shows the kept bill is the stored row, not just a bill with the
        // same content.
        assertEquals(inRange.getPkValue(), bills.get(0).getPkValue());
    }
}
