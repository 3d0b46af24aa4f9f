// Stand-in for the platform type kd.wtc.wtbs.common.util.third.collect.Lists (outside code, not in this repository).
package kd.wtc.wtbs.common.util.third.collect;

public class Lists {
}
