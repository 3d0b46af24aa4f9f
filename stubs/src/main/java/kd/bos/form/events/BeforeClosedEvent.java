// Stand-in for the platform type kd.bos.form.events.BeforeClosedEvent (outside code, not in this repository).
package kd.bos.form.events;

public class BeforeClosedEvent {
}
