// Stand-in for the platform's form view interface: the members the module calls (model, controls, page cache, visibility, messages, child views, forms opened).
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    IDataModel getModel();

    /** The control of the key, or null when the view has none. */
    <T extends Control> T getControl(String key);

    PageCache getPageCache();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void updateView(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IFormView getView(String pageId);

    void sendFormAction(IFormView view);

    /** Opens the form the parameter describes from this view. */
    void showForm(FormShowParameter parameter);

    void setStatus(OperationStatus status);
}
