// Stand-in for the platform type kd.wtc.wtbs.business.history.service.WTCHisServiceHelper (outside code, not in this repository).
package kd.wtc.wtbs.business.history.service;

public class WTCHisServiceHelper {
}
