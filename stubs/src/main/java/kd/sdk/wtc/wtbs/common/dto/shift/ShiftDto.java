// Stand-in for the platform type kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto (outside code, not in this repository).
package kd.sdk.wtc.wtbs.common.dto.shift;

public class ShiftDto {
}
