// Stand-in for the platform type kd.wtc.wtbs.business.model.worktimebucket.BillBucketEnum (outside code, not in this repository).
package kd.wtc.wtbs.business.model.worktimebucket;

public enum BillBucketEnum {
    ;
}
