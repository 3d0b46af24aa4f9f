/*
 * Shared by the batch overtime services (the info form, the model transfer and the check service)
 * as the place for their common constants. None is read yet, so it declares nothing.
 */
package kd.wtc.wtom.common.constants.batch;

/**
 * 批量加班常量
 */
public interface BatchOtInfoConstants {
}
