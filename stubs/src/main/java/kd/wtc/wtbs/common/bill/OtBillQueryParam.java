// Stand-in for the base services' OtBillQueryParam: the unify bill query parameters for overtime bills.
package kd.wtc.wtbs.common.bill;

public class OtBillQueryParam extends BillQueryParam {
}
