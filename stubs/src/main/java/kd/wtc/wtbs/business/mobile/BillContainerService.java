// Stand-in for the base services' BillContainerService: opens the mobile success and change pages; the host opens no pages here, so both answer plainly (nothing is opened).
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.form.IFormView;

public class BillContainerService {

    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    public void openSuccessPage(IFormView view, String caption, String billFormId, Long billId) {
    }

    public void openChangePage(IFormView view, String changeFormId, Map<String, Object> params) {
    }
}
