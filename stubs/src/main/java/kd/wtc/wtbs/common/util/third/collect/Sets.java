// Stand-in for the platform type kd.wtc.wtbs.common.util.third.collect.Sets (outside code, not in this repository).
package kd.wtc.wtbs.common.util.third.collect;

public class Sets {
}
