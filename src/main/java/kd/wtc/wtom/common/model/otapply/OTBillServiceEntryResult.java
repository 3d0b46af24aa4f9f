/*
 * The overtime module's own part of one entry result of the unified bill match. It holds whether
 * the entry passed the in-shift check; an entry not yet checked counts as passed.
 */
package kd.wtc.wtom.common.model.otapply;

/**
 * 加班单明细的匹配扩展结果
 */
public class OTBillServiceEntryResult {

    /**
     * 是否通过班内加班校验，默认通过
     */
    private Boolean checkInShiftOt = Boolean.TRUE;

    public Boolean getCheckInShiftOt() {
        return checkInShiftOt;
    }

    public void setCheckInShiftOt(Boolean checkInShiftOt) {
        this.checkInShiftOt = checkInShiftOt;
    }
}
