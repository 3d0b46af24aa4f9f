// Stand-in for the platform's message box answers, each with its int value (the usual message-box codes).
package kd.bos.form;

public enum MessageBoxResult {
    Cancel(2),
    Yes(6);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
