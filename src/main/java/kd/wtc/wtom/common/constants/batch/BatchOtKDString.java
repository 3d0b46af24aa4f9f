package kd.wtc.wtom.common.constants.batch;

public class BatchOtKDString {
}
