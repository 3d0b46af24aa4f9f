// Stand-in for the platform type kd.hr.hbp.common.util.guava.ImmutableSetUtil (outside code, not in this repository).
package kd.hr.hbp.common.util.guava;

public class ImmutableSetUtil {
}
