/*
 * Loads overtime apply bills through the inherited unify query and narrows them for callers. The
 * constructor first runs the base setup for the OT bill kind. It then appends the extra properties
 * this class reads and queries through a helper bound to the overtime bill entity.
 * getBillOfDefault takes the inherited result array and filters it by bill status. It then keeps
 * only bills whose overtime entries fall into a date range given for that bill's person.
 */
package kd.wtc.wtom.business.unifybill;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.BillQueryParam;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtom.common.constants.OtApplyTypeEnum;

public class OtBillUnifyQueryService extends BillUnifyQueryService {

    /**
     * Field initializers run after the super constructor returns but before the constructor body,
     * so this helper is already set when defaultQuery passes it on.
     */
    private HRBaseServiceHelper service = new HRBaseServiceHelper("wtom_overtimeapplybill");

    public OtBillUnifyQueryService(OtBillQueryParam param) {
        super(BillQueryEnum.OT, param);
        initBuildQFilter(param);
        defaultQuery(param);
    }

    /**
     * Empty: no filter is added here, and being final it cannot be overridden.
     */
    protected final void initBuildQFilter(OtBillQueryParam param) {

    }

    protected final void defaultQuery(OtBillQueryParam param) {
        // The appended properties include otapplytype, attfile and the otdate and otdutydate entry
        // fields, which filterByDateRange reads from each loaded bill.
        param.appendQueryProp(new String[]{"scentry.otdate",
                "sdentry.otdutydate", "sdentry.cancelstatus",
                "otapplytype", "attfile", BillQueryEnum.OT.getIsNotTrip(), "billstatus"});
        super.defaultQuery(param, service);
    }

    public List<DynamicObject> getBillOfDefault() {
        List<DynamicObject> billDys = Arrays.stream(result).collect(Collectors.toList());
        List<DynamicObject> filterBillDys = super.filterByBillStatus(billDys, this.billQueryParam);
        return filterByDateRange(filterBillDys, this.billQueryParam);
    }

    /**
     * Keeps a bill when at least one of its entries has a date inside a range given for that
     * bill's attendance file, and drops bills whose file has no range. With no ranges at all, the
     * input list comes back unchanged. A bill is added once per matching range, so two ranges for
     * the same file that both match add it twice. Results follow the order of the range list.
     */
    private List<DynamicObject> filterByDateRange(List<DynamicObject> billDys, BillQueryParam param) {
        List<BillQueryParam.BillQueryDateRangeParam> billQueryDateRangeParamList = param.getBillQueryDateRangeParamList();
        if (WTCCollections.isEmpty(billQueryDateRangeParamList)) {
            return billDys;
        }
        List<DynamicObject> resultDys = Lists.newArrayListWithExpectedSize(billDys.size());
        // 按人员分组单据
        Map<Long, List<DynamicObject>> billMap = billDys.stream().collect(Collectors.groupingBy(item -> WTCDynamicObjectUtils.getBaseDataId(item, "attfile")));
        String scDateKey = "otdate";
        String sdDateKey = "otdutydate";
        // 按人员匹配时间范围
        for (BillQueryParam.BillQueryDateRangeParam dateRangeParam : billQueryDateRangeParamList) {
            Long attFileBoId = dateRangeParam.getAttFileBoId();
            List<DynamicObject> billOfBoIds = billMap.get(attFileBoId);
            if (WTCCollections.isEmpty(billOfBoIds)) {
                continue;
            }
            for (DynamicObject dy : billOfBoIds) {
                String otApplyType = dy.getString("otapplytype");
                // Apply type OT_SD reads the entry collection named by OT_SD's code and its
                // otdutydate field. Every other value, null included, falls back to OT_SC's
                // collection and its otdate field.
                String entryKey = OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType) ? OtApplyTypeEnum.OT_SD.getCode() : OtApplyTypeEnum.OT_SC.getCode();
                String dateKey = OtApplyTypeEnum.OT_SD.getNum().equals(otApplyType) ? sdDateKey : scDateKey;
                DynamicObjectCollection entryColl = dy.getDynamicObjectCollection(entryKey);
                for (DynamicObject entryDy : entryColl) {
                    Date otDate = entryDy.getDate(dateKey);
                    if (WTCDateUtils.betweenDay(otDate, dateRangeParam.getStartDate(), dateRangeParam.getEndDate())) {
                        resultDys.add(dy);
                        // Stop at the first matching entry so the bill is not added again for the
                        // same range.
                        break;
                    }
                }
            }
        }
        return resultDys;
    }

}
