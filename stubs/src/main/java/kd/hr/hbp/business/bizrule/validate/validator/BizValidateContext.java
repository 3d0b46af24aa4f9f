// Stand-in for the platform type kd.hr.hbp.business.bizrule.validate.validator.BizValidateContext (outside code, not in this repository).
package kd.hr.hbp.business.bizrule.validate.validator;

public class BizValidateContext {
}
