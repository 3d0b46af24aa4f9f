// Stand-in for the platform type kd.bos.form.field.events.BeforeF7SelectEvent (outside code, not in this repository).
package kd.bos.form.field.events;

public class BeforeF7SelectEvent {
}
