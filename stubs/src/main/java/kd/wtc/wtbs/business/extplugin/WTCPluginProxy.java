// Stand-in for the platform type kd.wtc.wtbs.business.extplugin.WTCPluginProxy (outside code, not in this repository).
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxy {
}
