// Stand-in for the platform type kd.wtc.wtbs.business.web.billservice.plan.BillPlanService (outside code, not in this repository).
package kd.wtc.wtbs.business.web.billservice.plan;

public class BillPlanService {
}
