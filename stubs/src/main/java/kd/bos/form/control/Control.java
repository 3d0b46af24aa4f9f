// Stand-in for the platform type kd.bos.form.control.Control (outside code, not in this repository).
package kd.bos.form.control;

public class Control {
}
