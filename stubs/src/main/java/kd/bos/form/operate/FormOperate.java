// Stand-in for the platform type kd.bos.form.operate.FormOperate (outside code, not in this repository).
package kd.bos.form.operate;

public class FormOperate {
}
