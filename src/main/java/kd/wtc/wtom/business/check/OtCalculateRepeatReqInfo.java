package kd.wtc.wtom.business.check;

public class OtCalculateRepeatReqInfo {
}
