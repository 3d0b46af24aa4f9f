// Stand-in for the platform's before-close event: a cancel flag.
package kd.bos.form.events;

public class BeforeClosedEvent {

    private boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
