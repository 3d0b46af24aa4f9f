// Stand-in for the platform's resource manager: returns the given text, formatted with the args
// ({0} by MessageFormat, %s / %1$s by String.format).
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        if (text.contains("%")) {
            return String.format(text, args);
        }
        return MessageFormat.format(text, args);
    }
}
