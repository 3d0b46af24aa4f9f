package kd.wtc.wtom.business.check;

public class OtCalculateBucketReqInfo {
}
