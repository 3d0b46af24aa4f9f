// Stand-in for the platform type kd.sdk.wtc.wtom.business.validate.OtBillValidateErrorInfo (outside code, not in this repository).
package kd.sdk.wtc.wtom.business.validate;

public class OtBillValidateErrorInfo {
}
