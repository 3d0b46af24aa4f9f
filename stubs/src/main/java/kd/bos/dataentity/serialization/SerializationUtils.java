// Stand-in for the platform's JSON serialization helper, handing on to fastjson.
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> List<T> fromJsonStringToList(String json, Class clazz) {
        return (List<T>) JSON.parseArray(json, clazz);
    }
}
