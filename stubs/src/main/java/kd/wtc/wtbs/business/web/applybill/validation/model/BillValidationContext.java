// Stand-in for the base services' BillValidationContext: carries the validation params through a business-rule validation context.
package kd.wtc.wtbs.business.web.applybill.validation.model;

public class BillValidationContext {

    private BillValidationParams params;

    public BillValidationParams getParams() {
        return params;
    }

    public void setParams(BillValidationParams params) {
        this.params = params;
    }
}
