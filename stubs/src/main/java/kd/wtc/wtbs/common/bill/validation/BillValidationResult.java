// Stand-in for the platform type kd.wtc.wtbs.common.bill.validation.BillValidationResult (outside code, not in this repository).
package kd.wtc.wtbs.common.bill.validation;

public class BillValidationResult {
}
