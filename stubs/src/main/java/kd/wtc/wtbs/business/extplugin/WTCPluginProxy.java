// Stand-in for the base services' WTCPluginProxy: the extension point's plug-ins; the host registers none here, so the list is empty and invokeReplace runs nothing.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    public List<T> getPlugins() {
        return plugins;
    }

    /** Runs the call on each plug-in, in order. */
    public void invokeReplace(Consumer<T> call) {
        for (T plugin : plugins) {
            call.accept(plugin);
        }
    }
}
