// Stand-in for the platform type kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils (outside code, not in this repository).
package kd.wtc.wtbs.business.util.attfilef7;

public class AttFileF7Utils {
}
