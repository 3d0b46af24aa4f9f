// Stand-in for the platform type kd.bos.form.FormShowParameter (outside code, not in this repository).
package kd.bos.form;

public class FormShowParameter {
}
