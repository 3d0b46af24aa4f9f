/*
 * Gathers, for a list of batch overtime bills, every employee ID along with the earliest start
 * date and the latest end date. It then fetches, in a few queries, all overtime apply bills of
 * those employees that overlap that span, so later validation can look them up in memory instead
 * of querying per row. preloadAll drives the work: it scans the inputs, then hands the ID set and
 * the span to batchLoadExistOtBills. That method cuts the IDs into lists through splitIds and
 * groups the returned rows by employee. The result is kept in a PreloadedContext that callers read
 * per employee.
 */
package kd.wtc.wtom.business.batch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

import org.apache.commons.lang3.time.StopWatch;

/**
 * 批量加班预加载器
 * 一次性加载批量校验所需的全部基础数据，避免逐条查库
 */
public class BatchOtDataPreloader {

    private static final Log LOG = LogFactory.getLog(BatchOtDataPreloader.class);

    /**
     * Upper bound on the number of IDs in one IN filter; larger ID sets are queried over several
     * rounds.
     */
    private static final int MAX_IN_SIZE = 1000;
    /**
     * Used to size hash collections so they hold all expected entries without rehashing; for
     * example, 300 bills give an initial capacity of 300 / 0.75 + 1 = 401.
     */
    private static final double HASH_LOAD_FACTOR = 0.75;

    /**
     * 预加载批量校验所需的全部数据
     *
     * @param billDys 批量加班申请单列表
     * @param orgId   组织ID
     * @return 预加载上下文
     */
    public PreloadedContext preloadAll(List<DynamicObject> billDys, long orgId) {
        // With no input there is nothing to load, and an empty context answers every employee
        // lookup with an empty list.
        if (WTCCollections.isEmpty(billDys)) {
            return new PreloadedContext();
        }

        StopWatch stopWatch = StopWatch.createStarted();
        LOG.info("BatchOtDataPreloader.preloadAll begin, billDys.size:{}", billDys.size());

        // 1. 收集 employeeIds 和全局日期范围
        Set<Long> employeeIds = new HashSet<>((int) (billDys.size() / HASH_LOAD_FACTOR) + 1);
        Date minStartDate = null;
        Date maxEndDate = null;

        // A single pass builds the employee set and the overall span; for example, bills of Jan
        // 3–5 and Jan 1–2 give a minimum of Jan 1 and a maximum of Jan 5. Rows whose employee ID
        // is 0 or below, or whose dates are null, simply add nothing to these.
        for (DynamicObject billDy : billDys) {
            long employeeId = WTCDynamicObjectUtils.getBaseDataId(billDy, "employee");
            if (employeeId > 0) {
                employeeIds.add(employeeId);
            }
            Date start = billDy.getDate("startdate");
            Date end = billDy.getDate("enddate");
            if (start != null && (minStartDate == null || start.before(minStartDate))) {
                minStartDate = start;
            }
            if (end != null && (maxEndDate == null || end.after(maxEndDate))) {
                maxEndDate = end;
            }
        }

        PreloadedContext ctx = new PreloadedContext();

        // 2. 批量加载已存在加班单（按员工+日期范围过滤）
        if (WTCCollections.isNotEmpty(employeeIds) && minStartDate != null && maxEndDate != null) {
            ctx.setExistOtBillCache(batchLoadExistOtBills(employeeIds, minStartDate, maxEndDate));
        }

        stopWatch.stop();
        LOG.info("BatchOtDataPreloader.preloadAll end, cost time:{}ms", stopWatch.getTime());
        return ctx;
    }

    /**
     * 批量加载已存在加班单（分批查询覆盖日期范围）
     */
    private Map<Long, List<DynamicObject>> batchLoadExistOtBills(Set<Long> employeeIds, Date startDate, Date endDate) {
        LOG.info("BatchOtDataPreloader.batchLoadExistOtBills employeeIds.size:{}", employeeIds.size());
        Map<Long, List<DynamicObject>> result = new HashMap<>((int) (employeeIds.size() / HASH_LOAD_FACTOR) + 1);

        // The set is copied into a list so it can be cut into index ranges.
        List<List<Long>> batches = splitIds(new ArrayList<>(employeeIds));

        String selectFields = "id,employee,billstatus,otapplytype," +
            "sdentry.otstartdate,sdentry.otenddate,sdentry.otdutydate,sdentry.sdottype,sdentry.cancelstatus," +
            "scentry.otdate,scentry.scottype,scentry.otdstarttime,scentry.otdendtime,scentry.otdtime";

        for (List<Long> batch : batches) {
            QFilter employeeFilter = new QFilter("employee", "in", batch);
            // Together with the next filter, this keeps every bill whose own period overlaps
            // [startDate, endDate], including bills that only touch one end. Because the span is
            // shared by all inputs, an employee's cached bills may fall outside that employee's
            // own requested dates.
            QFilter startFilter = new QFilter("startdate", "<=", endDate);
            QFilter endFilter = new QFilter("enddate", ">=", startDate);
            QFilter statusFilter = new QFilter("billstatus", "!=", "E");

            DynamicObjectCollection bills = QueryServiceHelper.query(
                "wtom_overtimeapplybill",
                selectFields,
                new QFilter[]{employeeFilter, startFilter, endFilter, statusFilter});

            // Each returned row is appended to its employee's list; employees with no matching
            // rows get no key in the map at all.
            if (bills != null) {
                for (DynamicObject bill : bills) {
                    long empId = WTCDynamicObjectUtils.getBaseDataId(bill, "employee");
                    result.computeIfAbsent(empId, k -> new ArrayList<>()).add(bill);
                }
            }
        }
        return result;
    }

    /**
     * 将ID列表按 MAX_IN_SIZE 分批
     */
    private List<List<Long>> splitIds(List<Long> ids) {
        // Null or empty input yields no batches, so the query loop runs zero times.
        if (ids == null || ids.isEmpty()) {
            return Collections.emptyList();
        }
        // Lists small enough for one IN filter pass through as a single batch without being
        // copied.
        if (ids.size() <= MAX_IN_SIZE) {
            return Collections.singletonList(ids);
        }
        // Ceiling division sizes the outer list: 2500 IDs give 3 batches, covering [0,1000),
        // [1000,2000) and [2000,2500). Each batch is a subList view backed by ids, so ids must not
        // be changed while the batches are in use.
        List<List<Long>> result = new ArrayList<>((ids.size() + MAX_IN_SIZE - 1) / MAX_IN_SIZE);
        for (int i = 0; i < ids.size(); i += MAX_IN_SIZE) {
            result.add(ids.subList(i, Math.min(i + MAX_IN_SIZE, ids.size())));
        }
        return result;
    }
}
