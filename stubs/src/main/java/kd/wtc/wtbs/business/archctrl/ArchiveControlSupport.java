// Stand-in for the platform type kd.wtc.wtbs.business.archctrl.ArchiveControlSupport (outside code, not in this repository).
package kd.wtc.wtbs.business.archctrl;

public class ArchiveControlSupport {
}
