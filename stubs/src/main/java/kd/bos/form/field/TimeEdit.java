// Stand-in for the platform's time field control: keeps the focus value set on each entry row.
package kd.bos.form.field;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class TimeEdit extends Control {

    private final Map<Integer, Long> focusValues = new HashMap<>();

    public TimeEdit(String key) {
        super(key);
    }

    public void setEntryTimeFocusValue(long value, int row) {
        focusValues.put(row, value);
    }

    public Long getEntryTimeFocusValue(int row) {
        return focusValues.get(row);
    }
}
