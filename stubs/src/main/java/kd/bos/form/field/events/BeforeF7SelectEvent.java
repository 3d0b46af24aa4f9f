// Stand-in for the platform's before-F7-select event: the field's control, property and row, the list's show parameter and the custom filters set.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

    private final Object source;

    private final IDataEntityProperty property;

    private final int row;

    private final FormShowParameter formShowParameter;

    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, int row,
        FormShowParameter formShowParameter) {
        this.source = source;
        this.property = property;
        this.row = row;
        this.formShowParameter = formShowParameter;
    }

    public Object getSource() {
        return source;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public int getRow() {
        return row;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void setCustomQFilters(List<QFilter> filters) {
        customQFilters.clear();
        customQFilters.addAll(filters);
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }
}
