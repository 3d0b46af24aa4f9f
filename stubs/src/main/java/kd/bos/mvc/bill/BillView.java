// Stand-in for the platform's bill form view: an in-memory form view over a bill's data model.
package kd.bos.mvc.bill;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class BillView extends FormView {

    public BillView(FormShowParameter formShowParameter, IDataModel model) {
        super(formShowParameter, model);
    }
}
