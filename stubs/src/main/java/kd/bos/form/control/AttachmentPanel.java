// Stand-in for the platform's attachment panel: keeps the attachments (maps of name, size...) it shows.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public AttachmentPanel(String key) {
        super(key);
    }

    public void addAttachment(Map<String, Object> attachment) {
        attachments.add(attachment);
    }

    /** A copy of the attachments shown, so a caller may remove while it iterates. */
    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
    }
}
