// Stand-in for the platform type kd.wtc.wtbs.business.rulecontrol.ConditionValidateService (outside code, not in this repository).
package kd.wtc.wtbs.business.rulecontrol;

public class ConditionValidateService {
}
