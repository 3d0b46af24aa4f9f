// Stand-in for the base services' BillQueryEnum: bill kinds of the unify bill query, with the flag field each reads.
package kd.wtc.wtbs.common.bill;

public enum BillQueryEnum {
    OT("isnottrip");

    private final String isNotTrip;

    BillQueryEnum(String isNotTrip) {
        this.isNotTrip = isNotTrip;
    }

    public String getIsNotTrip() {
        return isNotTrip;
    }
}
