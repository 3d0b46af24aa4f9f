// Stand-in for the base services' UnifyBillAttachmentInfo: whether a bill's attachments pass the attachment rules, and which rule failed.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillAttachmentInfo {

    private final boolean attachmentVerifyResult;
    private final BillAttachmentErrorEnum billAttachmentErrorEnum;

    public UnifyBillAttachmentInfo(boolean attachmentVerifyResult, BillAttachmentErrorEnum billAttachmentErrorEnum) {
        this.attachmentVerifyResult = attachmentVerifyResult;
        this.billAttachmentErrorEnum = billAttachmentErrorEnum;
    }

    public boolean isAttachmentVerifyResult() {
        return attachmentVerifyResult;
    }

    public BillAttachmentErrorEnum getBillAttachmentErrorEnum() {
        return billAttachmentErrorEnum;
    }

    /**
     * Why the attachments failed: one is needed, one is too large, or there are too many.
     */
    public enum BillAttachmentErrorEnum {
        NEED_ERROR,
        CAPACITY_ERROR,
        NUM_ERROR
    }
}
