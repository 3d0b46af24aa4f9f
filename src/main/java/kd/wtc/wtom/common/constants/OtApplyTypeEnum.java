package kd.wtc.wtom.common.constants;

public enum OtApplyTypeEnum {
    ;
}
