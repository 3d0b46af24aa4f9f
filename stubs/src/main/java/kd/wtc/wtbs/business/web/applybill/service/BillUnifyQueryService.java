// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.service;

public class BillUnifyQueryService {
}
