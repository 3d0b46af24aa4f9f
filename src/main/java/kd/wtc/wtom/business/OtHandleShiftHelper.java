package kd.wtc.wtom.business;

public class OtHandleShiftHelper {
}
