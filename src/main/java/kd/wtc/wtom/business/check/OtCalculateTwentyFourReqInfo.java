/*
 * Request of the 24-hour total of overtime and leave per employee and duty date; it needs only the
 * common part.
 */
package kd.wtc.wtom.business.check;

/**
 * 归属日24小时校验请求
 */
public class OtCalculateTwentyFourReqInfo extends OtCalculateReqInfo {
}
