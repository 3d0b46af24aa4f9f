// Stand-in for the platform's language-dependent punctuation: here the Chinese comma and enumeration comma (one character each).
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {

    public static String getCommonSymbol() {
        return "，";
    }

    public static String getCaesuraSymbol() {
        return "、";
    }
}
