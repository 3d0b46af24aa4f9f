// Stand-in for the platform's bill form plug-in base: here only a type a confirm callback can name.
package kd.bos.bill;

import kd.bos.form.plugin.IFormPlugin;

public class AbstractBillPlugIn implements IFormPlugin {
}
