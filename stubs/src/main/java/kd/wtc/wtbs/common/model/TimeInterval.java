// Stand-in for the platform type kd.wtc.wtbs.common.model.TimeInterval (outside code, not in this repository).
package kd.wtc.wtbs.common.model;

public class TimeInterval {
}
