// Stand-in for the platform type kd.wtc.wtbs.common.enums.overwork.OtTimeBucketResultEnum (outside code, not in this repository).
package kd.wtc.wtbs.common.enums.overwork;

public enum OtTimeBucketResultEnum {
    ;
}
