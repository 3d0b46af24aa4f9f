// Stand-in for the platform's entry grid control: keeps which operate items of an operation column are shown on each row.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntryGrid extends Control {

    /** "column/row/item" -> shown. */
    private final Map<String, Boolean> operateItems = new HashMap<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void showOperateItems(String column, int row, List<String> items) {
        for (String item : items) {
            operateItems.put(column + "/" + row + "/" + item, Boolean.TRUE);
        }
    }

    public void hideOperateItems(String column, int row, List<String> items) {
        for (String item : items) {
            operateItems.put(column + "/" + row + "/" + item, Boolean.FALSE);
        }
    }

    /** Whether the item was last shown (TRUE) or hidden (FALSE) on the row; null when never set. */
    public Boolean isOperateItemVisible(String column, int row, String item) {
        return operateItems.get(column + "/" + row + "/" + item);
    }
}
