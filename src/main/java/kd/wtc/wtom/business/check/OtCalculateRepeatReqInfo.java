/*
 * Request of the repeat check between overtime bills, leave and each other; it needs only the
 * common part.
 */
package kd.wtc.wtom.business.check;

/**
 * 加班时间重叠校验请求
 */
public class OtCalculateRepeatReqInfo extends OtCalculateReqInfo {
}
