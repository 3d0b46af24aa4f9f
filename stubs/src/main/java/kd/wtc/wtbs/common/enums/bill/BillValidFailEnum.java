// Stand-in for the base services' BillValidFailEnum: reasons attached to a row error of a bill validation (the name is the fail code).
package kd.wtc.wtbs.common.enums.bill;

public enum BillValidFailEnum {
    DUTYAUTH,
    LARGETZERO,
    WORK_EXPERINCE
}
