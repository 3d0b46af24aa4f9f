// Stand-in for the platform's form view: an in-memory view over a data model that keeps its controls, page cache, visibility and enabling, and the tips, errors, confirms and forms it showed, so a run can read them back.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;

public class FormView implements IFormView {

    private final FormShowParameter formShowParameter;

    private final IDataModel model;

    private final PageCache pageCache = new PageCache();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, IFormView> views = new HashMap<>();

    private final Map<String, Boolean> visible = new HashMap<>();

    /** key -> enabled; "key/row" -> enabled on that entry row. */
    private final Map<String, Boolean> enable = new HashMap<>();

    private final List<String> tips = new ArrayList<>();

    private final List<String> errors = new ArrayList<>();

    private final List<Confirm> confirms = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public FormView(FormShowParameter formShowParameter, IDataModel model) {
        this.formShowParameter = formShowParameter;
        this.model = model;
    }

    /** The creator's way in: adds a control to the view and returns it. */
    public <T extends Control> T addControl(T control) {
        control.setView(this);
        controls.put(control.getKey(), control);
        return control;
    }

    /** The creator's way in: registers a child view under its page id. */
    public void addView(String pageId, IFormView view) {
        views.put(pageId, view);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            this.enable.put(key + "/" + row, enable);
        }
    }

    /** The visibility last set on the key; null when never set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    /** The enabling last set on the key; null when never set. */
    public Boolean getEnable(String key) {
        return enable.get(key);
    }

    /** The enabling last set on the key on that entry row; null when never set. */
    public Boolean getEnable(String key, int row) {
        return enable.get(key + "/" + row);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(new Confirm(message, null, listener));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        confirms.add(new Confirm(message, detail, listener));
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** Nothing to redraw in memory. */
    @Override
    public void updateView(String key) {
    }

    /** The entity of the form's data, else the form id. */
    @Override
    public String getEntityId() {
        return model == null ? formShowParameter.getFormId() : model.getDataEntity().getDataEntityType().getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }

    /** Nothing to send in memory: the child view's state is already set. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /** Keeps the parameter: nothing is drawn in memory. */
    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    /** The parameters of the forms opened from this view, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    @Override
    public void setStatus(OperationStatus status) {
        formShowParameter.setStatus(status);
    }

    /** A confirm the view showed: its message, detail and callback. */
    public static class Confirm {

        private final String message;

        private final String detail;

        private final ConfirmCallBackListener listener;

        public Confirm(String message, String detail, ConfirmCallBackListener listener) {
            this.message = message;
            this.detail = detail;
            this.listener = listener;
        }

        public String getMessage() {
            return message;
        }

        public String getDetail() {
            return detail;
        }

        public ConfirmCallBackListener getListener() {
            return listener;
        }
    }
}
