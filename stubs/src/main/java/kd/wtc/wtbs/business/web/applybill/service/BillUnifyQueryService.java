// Stand-in for the base services' BillUnifyQueryService: loads bills of a kind from the store for the files a query parameter names, and narrows them by status.
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.BillQueryParam;

/**
 * The constructor does not query: a subclass queries with defaultQuery once its own fields are set.
 */
public class BillUnifyQueryService {

    protected DynamicObject[] result = new DynamicObject[0];

    protected BillQueryParam billQueryParam;

    public BillUnifyQueryService(BillQueryEnum billQueryEnum, BillQueryParam billQueryParam) {
        this.billQueryParam = billQueryParam;
    }

    /**
     * Loads, through the helper, the bills of the attendance files the param's date ranges name
     * (every bill when it names none).
     */
    protected void defaultQuery(BillQueryParam param, HRBaseServiceHelper helper) {
        Set<Long> attFileBoIds = new HashSet<>(16);
        for (BillQueryParam.BillQueryDateRangeParam dateRangeParam : param.getBillQueryDateRangeParamList()) {
            attFileBoIds.add(dateRangeParam.getAttFileBoId());
        }
        List<QFilter> filters = new ArrayList<>(1);
        if (!attFileBoIds.isEmpty()) {
            filters.add(new QFilter("attfile.id", "in", attFileBoIds));
        }
        result = helper.query(String.join(",", param.getQueryProps()), filters.toArray(new QFilter[0]));
    }

    /**
     * The bills whose status is one of the param's statuses (all of them when it lists none).
     */
    protected List<DynamicObject> filterByBillStatus(List<DynamicObject> billDys, BillQueryParam param) {
        List<String> statuses = param.getBillStatusList();
        if (statuses == null || statuses.isEmpty()) {
            return billDys;
        }
        List<DynamicObject> kept = new ArrayList<>(billDys.size());
        for (DynamicObject billDy : billDys) {
            if (statuses.contains(billDy.getString("billstatus"))) {
                kept.add(billDy);
            }
        }
        return kept;
    }
}
