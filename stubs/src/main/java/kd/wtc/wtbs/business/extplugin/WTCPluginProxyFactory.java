// Stand-in for the base services' WTCPluginProxyFactory: builds the proxy of an extension point; extension points hold no plug-ins here.
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginType, String extensionPoint) {
        return new WTCPluginProxy<>();
    }
}
