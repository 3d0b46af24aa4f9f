// Stand-in for the base services' BatchBillCheckDispatchService: there is no remote check service here; the bills are chunked and each chunk's value object is checked in-process, by reflection on the checker class registered for the service name, and the results are merged.
package kd.wtc.wtbs.business.bill.batchbill;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckVo;

public abstract class BatchBillCheckDispatchService {

    /** Service name -> the class that does the check in-process (constructor (vo), method (vo)). */
    private static final Map<String, String> CHECKERS = new HashMap<>();

    static {
        CHECKERS.put("IBatchOtCheckMicroService", "kd.wtc.wtom.business.batch.BatchOtCheckService");
    }

    private static final int DEFAULT_CHUNK_SIZE = 500;

    protected String appId;

    protected String authEntityId;

    protected long orgId;

    protected String opKey;

    protected int checkIndex = -1;

    protected List<DynamicObject> oriBillDys = new ArrayList<>();

    protected List<DynamicObject> repeatBillDys;

    protected long batchBillParentId;

    protected String bizRuleEntityNumber;

    protected String traceId = ID.randomUUID();

    private String invokeAppId;

    protected BatchBillCheckDispatchService(String appId, String authEntityId, long orgId) {
        this.appId = appId;
        this.authEntityId = authEntityId;
        this.orgId = orgId;
    }

    public void setInvokeAppId(String invokeAppId) {
        this.invokeAppId = invokeAppId;
    }

    /** The value object the checker receives for one chunk of bills. */
    protected abstract BatchBillCheckVo assembleBatchBillCheckVo(List<DynamicObject> checkChunkDys);

    /** How many bills go to the checker at once. */
    protected int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }

    /**
     * Checks oriBillDys chunk by chunk with the service's checker (new checker(vo).methodName(vo))
     * and merges the chunk results in order. An exception thrown by the checker is the cause of the
     * exception thrown here; a business exception stays one (same message) so callers read either.
     */
    protected BatchBillCheckResult invokeCheckService(String serviceName, String methodName) throws Exception {
        String checkerName = CHECKERS.get(serviceName);
        if (checkerName == null) {
            throw new IllegalStateException("no checker for service " + serviceName + " of app " + invokeAppId);
        }
        Class<?> checkerClass = Class.forName(checkerName);
        List<DynamicObject> bills = oriBillDys == null ? Collections.<DynamicObject>emptyList() : oriBillDys;
        int chunkSize = Math.max(1, getChunkSize());
        BatchBillCheckResult merged = new BatchBillCheckResult();
        for (int from = 0; from < bills.size(); from += chunkSize) {
            List<DynamicObject> chunk = new ArrayList<>(bills.subList(from, Math.min(bills.size(), from + chunkSize)));
            BatchBillCheckVo vo = assembleBatchBillCheckVo(chunk);
            BatchBillCheckResult result;
            try {
                Object checker = constructorFor(checkerClass, vo).newInstance(vo);
                result = (BatchBillCheckResult) methodFor(checkerClass, methodName, vo).invoke(checker, vo);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof KDBizException) {
                    KDBizException bizException = new KDBizException(cause.getMessage());
                    bizException.initCause(cause);
                    throw bizException;
                }
                throw new Exception(cause.getMessage(), cause);
            }
            if (result != null) {
                merged.getBillResponses().addAll(result.getBillResponses());
                merged.getFailBillIds().addAll(result.getFailBillIds());
            }
        }
        return merged;
    }

    private static Constructor<?> constructorFor(Class<?> checkerClass, Object vo) throws NoSuchMethodException {
        for (Constructor<?> constructor : checkerClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == 1 && types[0].isInstance(vo)) {
                return constructor;
            }
        }
        throw new NoSuchMethodException(checkerClass.getName() + "(" + vo.getClass().getName() + ")");
    }

    private static Method methodFor(Class<?> checkerClass, String methodName, Object vo) throws NoSuchMethodException {
        for (Method method : checkerClass.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(methodName) && types.length == 1 && types[0].isInstance(vo)) {
                return method;
            }
        }
        throw new NoSuchMethodException(checkerClass.getName() + "." + methodName);
    }
}
