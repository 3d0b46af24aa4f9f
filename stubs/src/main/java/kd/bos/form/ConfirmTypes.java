// Stand-in for the platform type kd.bos.form.ConfirmTypes (outside code, not in this repository).
package kd.bos.form;

public enum ConfirmTypes {
    ;
}
