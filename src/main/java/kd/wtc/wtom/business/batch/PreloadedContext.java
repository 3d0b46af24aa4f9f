/*
 * Carries the per-employee existing overtime bills loaded by BatchOtDataPreloader, and answers
 * lookups with an empty list when nothing was loaded.
 */
package kd.wtc.wtom.business.batch;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量加班预加载上下文
 * 持有预加载的已存在加班单缓存数据
 */
public class PreloadedContext {

    /** 已存在加班单缓存：员工ID → 加班单列表 */
    private Map<Long, List<DynamicObject>> existOtBillCache;

    /**
     * 获取某员工的已存在加班单列表
     */
    public List<DynamicObject> getExistOtBills(long employeeId) {
        // A context whose cache was never set, as after empty input, behaves like an empty cache.
        if (existOtBillCache == null) {
            return Collections.emptyList();
        }
        // Employees with no loaded bills get the shared immutable empty list, so callers must not
        // add to the result.
        return existOtBillCache.getOrDefault(employeeId, Collections.emptyList());
    }

    public void setExistOtBillCache(Map<Long, List<DynamicObject>> existOtBillCache) {
        this.existOtBillCache = existOtBillCache;
    }

    public Map<Long, List<DynamicObject>> getExistOtBillCache() {
        return existOtBillCache;
    }
}
