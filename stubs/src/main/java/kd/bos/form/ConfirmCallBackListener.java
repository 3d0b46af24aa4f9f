// Stand-in for the platform type kd.bos.form.ConfirmCallBackListener (outside code, not in this repository).
package kd.bos.form;

public class ConfirmCallBackListener {
}
