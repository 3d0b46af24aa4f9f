// Stand-in for the platform type kd.wtc.wtbs.common.util.Tuples (outside code, not in this repository).
package kd.wtc.wtbs.common.util;

public class Tuples {
}
