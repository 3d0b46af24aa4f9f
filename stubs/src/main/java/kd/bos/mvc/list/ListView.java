// Stand-in for the platform's list view: an in-memory form view (without a data model) listing the bills of one bill form.
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {

    private final String billFormId;

    public ListView(FormShowParameter formShowParameter, String billFormId) {
        super(formShowParameter, null);
        this.billFormId = billFormId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public String getEntityId() {
        return billFormId;
    }
}
