// Stand-in for the platform type kd.bos.form.control.EntryGrid (outside code, not in this repository).
package kd.bos.form.control;

public class EntryGrid {
}
