// Stand-in for the platform's mobile card entry: shows the rows of the model's entry of its key, and keeps child visibility and enabling per row.
package kd.bos.form.cardentry;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;

public class CardEntry extends Control {

    /** "row/child" -> visible. */
    private final Map<String, Boolean> childVisible = new HashMap<>();

    /** "row/child" -> enabled. */
    private final Map<String, Boolean> childEnable = new HashMap<>();

    public CardEntry(String key) {
        super(key);
    }

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()));
    }

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisible.put(row + "/" + key, visible);
        }
    }

    public void setChildEnable(boolean enable, int row, String... keys) {
        for (String key : keys) {
            childEnable.put(row + "/" + key, enable);
        }
    }

    /** The visibility last set on the child of the row; null when never set. */
    public Boolean getChildVisible(int row, String key) {
        return childVisible.get(row + "/" + key);
    }

    /** The enabling last set on the child of the row; null when never set. */
    public Boolean getChildEnable(int row, String key) {
        return childEnable.get(row + "/" + key);
    }

    /** The rows the card entry shows. */
    public static class EntryData {

        private final DynamicObject[] dataEntitys;

        public EntryData(DynamicObject[] dataEntitys) {
            this.dataEntitys = dataEntitys;
        }

        public DynamicObject[] getDataEntitys() {
            return dataEntitys;
        }
    }

    /** The card entry's state: its focused row. */
    public static class EntryState {

        private final int focusRow;

        public EntryState(int focusRow) {
            this.focusRow = focusRow;
        }

        public int getFocusRow() {
            return focusRow;
        }
    }
}
