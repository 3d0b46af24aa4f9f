// Stand-in for the platform type kd.bos.form.plugin.AbstractMobFormPlugin (outside code, not in this repository).
package kd.bos.form.plugin;

public class AbstractMobFormPlugin {
}
