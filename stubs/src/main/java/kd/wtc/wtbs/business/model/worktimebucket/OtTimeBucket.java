// Stand-in for the base services' OtTimeBucket: one placed time span of a bill row (ids read as long, 0 when unset).
package kd.wtc.wtbs.business.model.worktimebucket;

import java.time.LocalDateTime;

public class OtTimeBucket {

    private long id;

    private long billId;

    private long parentId;

    private long employeeBoId;

    private int checkingIndex;

    private String billNo;

    private BillBucketEnum billBucketEnum;

    private LocalDateTime startTime;

    private LocalDateTime endTime;

    private LocalDateTime workTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getEmployeeBoId() {
        return employeeBoId;
    }

    public void setEmployeeBoId(long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public int getCheckingIndex() {
        return checkingIndex;
    }

    public void setCheckingIndex(int checkingIndex) {
        this.checkingIndex = checkingIndex;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public BillBucketEnum getBillBucketEnum() {
        return billBucketEnum;
    }

    public void setBillBucketEnum(BillBucketEnum billBucketEnum) {
        this.billBucketEnum = billBucketEnum;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public void setWorkTime(LocalDateTime workTime) {
        this.workTime = workTime;
    }
}
