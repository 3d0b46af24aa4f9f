package kd.wtc.wtom.common.batch;

public class BatchOtCheckVo {
}
