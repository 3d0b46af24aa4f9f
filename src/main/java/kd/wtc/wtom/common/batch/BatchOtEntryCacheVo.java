/*
 * The fields of one batch overtime row that the form keeps in its page cache so that they can be
 * restored later: start date, end date and the overtime type. The cache string is a JSON object
 * holding the two dates as epoch milliseconds and the id of the first overtime type; the type
 * collection itself is not cached, only that id.
 */
package kd.wtc.wtom.common.batch;

import java.util.Date;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 批量加班明细字段缓存
 */
public class BatchOtEntryCacheVo {

    private static final Log LOG = LogFactory.getLog(BatchOtEntryCacheVo.class);

    private static final String KEY_START_DATE = "startDate";

    private static final String KEY_END_DATE = "endDate";

    private static final String KEY_OVERWORK_TYPE_ID = "overworkTypeId";

    private final Date startDate;

    private final Date endDate;

    /**
     * 加班类型（多选基础资料，取第一行的 fbasedataid）
     */
    private DynamicObjectCollection overworkType;

    public BatchOtEntryCacheVo(Date startDate, Date endDate, DynamicObjectCollection overworkType) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.overworkType = overworkType;
    }

    /**
     * 转为缓存字符串；为空的字段不写入
     */
    public String toCacheString() {
        JSONObject json = new JSONObject();
        if (startDate != null) {
            json.put(KEY_START_DATE, startDate.getTime());
        }
        if (endDate != null) {
            json.put(KEY_END_DATE, endDate.getTime());
        }
        String overworkTypeId = getFirstOverworkTypeId(overworkType);
        if (overworkTypeId != null) {
            json.put(KEY_OVERWORK_TYPE_ID, overworkTypeId);
        }
        return json.toJSONString();
    }

    /**
     * 由缓存字符串还原日期；加班类型集合不还原，需调用方设置
     *
     * @return 字符串为空或无法解析时返回null
     */
    public static BatchOtEntryCacheVo fromCacheString(String cacheString) {
        JSONObject json = parse(cacheString);
        if (json == null) {
            return null;
        }
        Long start = json.getLong(KEY_START_DATE);
        Long end = json.getLong(KEY_END_DATE);
        return new BatchOtEntryCacheVo(start == null ? null : new Date(start), end == null ? null : new Date(end), null);
    }

    /**
     * 取缓存字符串中的加班类型id
     *
     * @return 没有加班类型、字符串为空或无法解析时返回空串
     */
    public static String extractOverworkTypeId(String cacheString) {
        JSONObject json = parse(cacheString);
        String overworkTypeId = json == null ? null : json.getString(KEY_OVERWORK_TYPE_ID);
        return overworkTypeId == null ? "" : overworkTypeId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public DynamicObjectCollection getOverworkType() {
        return overworkType;
    }

    public void setOverworkType(DynamicObjectCollection overworkType) {
        this.overworkType = overworkType;
    }

    /**
     * The first row's fbasedataid may hold the loaded base data or only its id; either gives the id
     * as text. No row, or an empty id, gives null.
     */
    private static String getFirstOverworkTypeId(DynamicObjectCollection overworkTypes) {
        if (overworkTypes == null || overworkTypes.isEmpty()) {
            return null;
        }
        Object baseData = overworkTypes.get(0).get("fbasedataid");
        Object id = baseData instanceof DynamicObject ? ((DynamicObject) baseData).getPkValue() : baseData;
        if (id == null || id instanceof Number && ((Number) id).longValue() == 0L) {
            return null;
        }
        return String.valueOf(id);
    }

    private static JSONObject parse(String cacheString) {
        if (cacheString == null || cacheString.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(cacheString);
        } catch (JSONException e) {
            LOG.warn("BatchOtEntryCacheVo.parse unparsable cache string: {}", cacheString);
            return null;
        }
    }
}
