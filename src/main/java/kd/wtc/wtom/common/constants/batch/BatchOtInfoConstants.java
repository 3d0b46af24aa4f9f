package kd.wtc.wtom.common.constants.batch;

public interface BatchOtInfoConstants {
}
