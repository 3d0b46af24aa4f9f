// Stand-in for the platform type kd.bos.form.events.SetFilterEvent (outside code, not in this repository).
package kd.bos.form.events;

public class SetFilterEvent {
}
