// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.validation.service.AbstractBillService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.validation.service;

public class AbstractBillService {
}
