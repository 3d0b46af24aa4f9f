// Stand-in for the platform type kd.bos.form.MessageBoxResult (outside code, not in this repository).
package kd.bos.form;

public enum MessageBoxResult {
    ;
}
