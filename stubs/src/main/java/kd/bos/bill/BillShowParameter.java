// Stand-in for the platform type kd.bos.bill.BillShowParameter (outside code, not in this repository).
package kd.bos.bill;

public class BillShowParameter {
}
