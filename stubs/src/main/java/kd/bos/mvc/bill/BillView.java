// Stand-in for the platform type kd.bos.mvc.bill.BillView (outside code, not in this repository).
package kd.bos.mvc.bill;

public class BillView {
}
