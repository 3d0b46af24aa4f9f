// Stand-in for the platform type kd.bos.mvc.bill.MobileBillView (outside code, not in this repository).
package kd.bos.mvc.bill;

public class MobileBillView {
}
