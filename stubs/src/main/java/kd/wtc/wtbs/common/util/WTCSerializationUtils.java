// Stand-in for the platform's JSON helper, handing on to fastjson.
package kd.wtc.wtbs.common.util;

import com.alibaba.fastjson.JSON;

public class WTCSerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
