// Stand-in for the platform type kd.wtc.wtbs.common.concurrent.WTCMutexHelper (outside code, not in this repository).
package kd.wtc.wtbs.common.concurrent;

public class WTCMutexHelper {
}
