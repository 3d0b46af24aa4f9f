package kd.wtc.wtom.business.check;

public class OtCalculateTwentyFourReqInfo {
}
