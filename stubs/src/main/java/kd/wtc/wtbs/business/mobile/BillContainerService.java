// Stand-in for the base services' BillContainerService: opens the mobile success and change pages from the view (IFormView.showForm); plain: the pages' own forms are the host's and not known, so the success page is shown as the bill form on the saved bill, the change page as the change form with the parameters passed.
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.IFormView;

public class BillContainerService {

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Shows the bill form on the bill under the caption. */
    public void openSuccessPage(IFormView view, String caption, String billFormId, Long billId) {
        BillShowParameter parameter = newParameter(view, billFormId);
        parameter.setCaption(caption);
        parameter.setPkId(billId);
        view.showForm(parameter);
    }

    /** Shows the change form with the parameters as custom parameters; the bill is the one under "id". */
    public void openChangePage(IFormView view, String changeFormId, Map<String, Object> params) {
        BillShowParameter parameter = newParameter(view, changeFormId);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            parameter.setCustomParam(param.getKey(), param.getValue());
        }
        parameter.setPkId(params.get("id"));
        view.showForm(parameter);
    }

    private static BillShowParameter newParameter(IFormView view, String formId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setAppId(view.getFormShowParameter() == null ? null : view.getFormShowParameter().getAppId());
        return parameter;
    }
}
