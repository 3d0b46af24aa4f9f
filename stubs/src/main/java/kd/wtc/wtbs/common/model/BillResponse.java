// Stand-in for the platform's bill check answer: success flag and messages, plus a warning flag and warning messages.
package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.List;

public class BillResponse {

    private boolean success = true;

    private List<String> message = new ArrayList<>();

    private boolean warningSuccess = true;

    private List<String> warnMessage = new ArrayList<>();

    /** Success exactly when msg is empty; a non-empty msg becomes the one message. */
    public static BillResponse emptyIsSuccess(String msg) {
        BillResponse response = new BillResponse();
        boolean empty = msg == null || msg.isEmpty();
        response.setSuccess(empty);
        if (!empty) {
            response.getMessage().add(msg);
        }
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<String> getMessage() {
        return message;
    }

    public void setMessage(List<String> message) {
        this.message = message;
    }

    public boolean isWarningSuccess() {
        return warningSuccess;
    }

    public void setWarningSuccess(boolean warningSuccess) {
        this.warningSuccess = warningSuccess;
    }

    public List<String> getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(List<String> warnMessage) {
        this.warnMessage = warnMessage;
    }
}
