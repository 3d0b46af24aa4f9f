// Stand-in for the base services' BillSystemParam: bill-related system parameters (allowed attachment formats).
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParam {

    private String attachmentFormat;

    public String getAttachmentFormat() {
        return attachmentFormat;
    }

    public void setAttachmentFormat(String attachmentFormat) {
        this.attachmentFormat = attachmentFormat;
    }
}
