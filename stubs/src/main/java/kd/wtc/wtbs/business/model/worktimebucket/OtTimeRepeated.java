// Stand-in for the platform type kd.wtc.wtbs.business.model.worktimebucket.OtTimeRepeated (outside code, not in this repository).
package kd.wtc.wtbs.business.model.worktimebucket;

public class OtTimeRepeated {
}
