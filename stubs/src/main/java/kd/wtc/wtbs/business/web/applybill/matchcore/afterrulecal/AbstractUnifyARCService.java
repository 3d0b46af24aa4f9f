// Stand-in for the platform type kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal;

public class AbstractUnifyARCService {
}
