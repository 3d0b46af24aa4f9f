// Stand-in for the platform type kd.bos.form.field.TimeEdit (outside code, not in this repository).
package kd.bos.form.field;

public class TimeEdit {
}
