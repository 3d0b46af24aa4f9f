// Stand-in for the platform type kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil (outside code, not in this repository).
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {
}
