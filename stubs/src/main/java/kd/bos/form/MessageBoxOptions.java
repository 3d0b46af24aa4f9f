// Stand-in for the platform type kd.bos.form.MessageBoxOptions (outside code, not in this repository).
package kd.bos.form;

public enum MessageBoxOptions {
    ;
}
