// Stand-in for the platform's multi-language string: here it holds one text.
package kd.bos.dataentity.entity;

public class LocaleString {

    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    /**
     * Keeps only the map's first text; the platform's keeps every language.
     */
    public static LocaleString fromMap(java.util.Map<String, String> map) {
        return map == null || map.isEmpty() ? new LocaleString() : new LocaleString(map.values().iterator().next());
    }

    public String getLocaleValue() {
        return value;
    }

    public void setLocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
