// Stand-in for the platform type kd.hr.hbp.common.util.guava.ImmutableMapUtil (outside code, not in this repository).
package kd.hr.hbp.common.util.guava;

public class ImmutableMapUtil {
}
