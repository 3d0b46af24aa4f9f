// Stand-in for the platform type kd.wtc.wtbs.common.util.third.collect.Maps (outside code, not in this repository).
package kd.wtc.wtbs.common.util.third.collect;

public class Maps {
}
