// Stand-in for the platform type kd.bos.bill.AbstractBillPlugIn (outside code, not in this repository).
package kd.bos.bill;

public class AbstractBillPlugIn {
}
