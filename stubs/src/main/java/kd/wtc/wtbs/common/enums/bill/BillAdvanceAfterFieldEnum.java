// Stand-in for the base services' BillAdvanceAfterFieldEnum: roles of the base-set fields an advance/after check reads.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterFieldEnum {
    UNIT,
    OFFSET,
    CTRL
}
