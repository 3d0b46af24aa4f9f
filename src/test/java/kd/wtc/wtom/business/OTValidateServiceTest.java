package kd.wtc.wtom.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo;
import kd.wtc.wtbs.common.model.bill.BillCheckResult;
import kd.wtc.wtom.common.constants.OTCheckTypeEnum;

public class OTValidateServiceTest {

    @Test
    public void billWithoutApplyTypeFailsMustInput() {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType("wtom_overtimeapplybill"));
        bill.set("attfile", 1L);
        bill.getDynamicObjectCollection("sdentry").addNew();

        Map<Long, BillCheckResult> failed = new OTValidateService(new DynamicObject[] {bill}, "wtom", null).verifyAll();

        BillCheckResult result = failed.get(bill.getLong("id"));
        assertEquals(1, failed.size());
        OtBillValidateErrorInfo error = result.getFailEnumAndReasonMap().values().iterator().next().get(0);
        assertEquals(OTCheckTypeEnum.MUST_INPUT.getCheckType(), error.getFailCode());
        assertTrue(error.getFailReasonList().size() > 0);
    }
}
