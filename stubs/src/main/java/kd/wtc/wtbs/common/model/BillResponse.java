// Stand-in for the platform type kd.wtc.wtbs.common.model.BillResponse (outside code, not in this repository).
package kd.wtc.wtbs.common.model;

public class BillResponse {
}
