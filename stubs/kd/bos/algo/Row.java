/* Stand-in for the host platform (stubs/): one row of a DataSet, values by column name. */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object value = values.get(column);
        return value == null ? null : String.valueOf(value);
    }

    public Long getLong(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || String.valueOf(value).trim().isEmpty() ? null : Long.valueOf(String.valueOf(value).trim());
    }

    /**
     * Host side: the row's columns and values.
     */
    public Map<String, Object> toMap() {
        return values;
    }
}
