// Stand-in for the base services' BillSourceTypeEnum: where a bill being validated comes from.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    SDK,
    BATCH
}
