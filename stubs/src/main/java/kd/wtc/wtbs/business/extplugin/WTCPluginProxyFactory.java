// Stand-in for the platform type kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory (outside code, not in this repository).
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxyFactory {
}
