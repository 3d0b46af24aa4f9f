// Stand-in for the platform's mobile bill form view: a bill view shown on a mobile page.
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;

public class MobileBillView extends BillView {

    public MobileBillView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }
}
