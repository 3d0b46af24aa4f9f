// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.validation.model.BillValidationParams (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.validation.model;

public class BillValidationParams {
}
