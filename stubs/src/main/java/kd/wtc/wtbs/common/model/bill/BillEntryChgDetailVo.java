// Stand-in for the base services' BillEntryChgDetailVo: one field of a bill row that a change bill altered (old and new value).
package kd.wtc.wtbs.common.model.bill;

public class BillEntryChgDetailVo {

    private String fieldKey;
    private Object oldValue;
    private Object newValue;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }
}
