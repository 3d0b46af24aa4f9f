// Stand-in for the platform's form plug-in interface: the common type of the plug-ins a confirm calls back.
package kd.bos.form.plugin;

public interface IFormPlugin {
}
