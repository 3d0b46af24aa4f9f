// Stand-in for the base services' BillValidationResult: the row errors one bill validation found, plus data it hands on.
package kd.wtc.wtbs.common.bill.validation;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.bill.BillValidFailEnum;

public class BillValidationResult {

    private final List<EntryError> entryErrors = new ArrayList<>();
    private Object customData;

    public void addEntryError(int rowIndex, long billId, long entryId, String msg, BillValidFailEnum failEnum) {
        entryErrors.add(new EntryError(rowIndex, billId, entryId, msg, failEnum));
    }

    public boolean isSuccess() {
        return entryErrors.isEmpty();
    }

    /**
     * The errors in the order they were added.
     */
    public List<EntryError> getEntryErrors() {
        return entryErrors;
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    /**
     * One error on a bill row; the reason enum may be null.
     */
    public static class EntryError {

        private final int rowIndex;
        private final long billId;
        private final long entryId;
        private final String msg;
        private final BillValidFailEnum failEnum;

        EntryError(int rowIndex, long billId, long entryId, String msg, BillValidFailEnum failEnum) {
            this.rowIndex = rowIndex;
            this.billId = billId;
            this.entryId = entryId;
            this.msg = msg;
            this.failEnum = failEnum;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public long getBillId() {
            return billId;
        }

        public long getEntryId() {
            return entryId;
        }

        public String getMsg() {
            return msg;
        }

        public BillValidFailEnum getFailEnum() {
            return failEnum;
        }
    }
}
