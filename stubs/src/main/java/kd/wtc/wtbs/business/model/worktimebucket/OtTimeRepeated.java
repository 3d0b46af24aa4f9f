// Stand-in for the base services' OtTimeRepeated: one overlap found for a bill row (the other bucket's kind, bill number and the overlapping span).
package kd.wtc.wtbs.business.model.worktimebucket;

import java.util.Date;

public class OtTimeRepeated {

    private BillBucketEnum otRepeatedEnum;

    private long billId;

    private Integer entryIndex;

    private String billNo;

    private Date repeatedStartTime;

    private Date repeatedEndTime;

    public BillBucketEnum getOtRepeatedEnum() {
        return otRepeatedEnum;
    }

    public void setOtRepeatedEnum(BillBucketEnum otRepeatedEnum) {
        this.otRepeatedEnum = otRepeatedEnum;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public Integer getEntryIndex() {
        return entryIndex;
    }

    public void setEntryIndex(Integer entryIndex) {
        this.entryIndex = entryIndex;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getRepeatedStartTime() {
        return repeatedStartTime;
    }

    public void setRepeatedStartTime(Date repeatedStartTime) {
        this.repeatedStartTime = repeatedStartTime;
    }

    public Date getRepeatedEndTime() {
        return repeatedEndTime;
    }

    public void setRepeatedEndTime(Date repeatedEndTime) {
        this.repeatedEndTime = repeatedEndTime;
    }
}
