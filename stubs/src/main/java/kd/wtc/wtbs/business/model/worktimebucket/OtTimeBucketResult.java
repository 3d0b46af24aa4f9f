// Stand-in for the platform type kd.wtc.wtbs.business.model.worktimebucket.OtTimeBucketResult (outside code, not in this repository).
package kd.wtc.wtbs.business.model.worktimebucket;

public class OtTimeBucketResult {
}
