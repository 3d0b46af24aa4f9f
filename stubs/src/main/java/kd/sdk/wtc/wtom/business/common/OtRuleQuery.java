// Stand-in for the platform type kd.sdk.wtc.wtom.business.common.OtRuleQuery (outside code, not in this repository).
package kd.sdk.wtc.wtom.business.common;

public class OtRuleQuery {
}
