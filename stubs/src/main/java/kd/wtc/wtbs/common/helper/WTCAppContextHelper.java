// Stand-in for the platform's application context helper: hands out the system parameters (WTCParam) read from the in-memory store.
package kd.wtc.wtbs.common.helper;

import kd.wtc.wtbs.common.param.WTCParam;

public class WTCAppContextHelper {

    public static WTCParam getWTCParamWithProjectCompat() {
        return new WTCParam();
    }
}
