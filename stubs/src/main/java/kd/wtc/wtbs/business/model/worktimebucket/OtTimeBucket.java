// Stand-in for the platform type kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucket (outside code, not in this repository).
package kd.wtc.wtbs.business.model.worktimebucket;

public class OtTimeBucket {
}
