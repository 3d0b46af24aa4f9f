// Stand-in for the platform type kd.bos.form.IFormView (outside code, not in this repository).
package kd.bos.form;

public interface IFormView {
}
