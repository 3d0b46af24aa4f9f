// Stand-in for the platform type kd.wtc.wtbs.business.mobile.BillContainerService (outside code, not in this repository).
package kd.wtc.wtbs.business.mobile;

public class BillContainerService {
}
