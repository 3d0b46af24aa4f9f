// Stand-in for the platform's mobile form plug-in base: here only a type a confirm callback can name.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin implements IFormPlugin {
}
