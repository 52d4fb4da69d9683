/* Stand-in for the host platform (stubs/): rows read once through a cursor; copy and group in memory. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Map<String, Object>> rows;

    private int cursor;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            @Override
            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows));
    }

    /**
     * finish() gives the distinct rows over the given columns, in the order first met.
     */
    public GroupbyDataSet groupBy(String[] columns) {
        return new GroupbyDataSet(rows, columns);
    }

    @Override
    public void close() {
        // Closing only moves the cursor to the end, so later calls to hasNext give false; this
        // stub holds no cursor or connection that closing has to release.
        cursor = rows.size();
    }

    public static class GroupbyDataSet {

        private final List<Map<String, Object>> rows;

        private final String[] columns;

        GroupbyDataSet(List<Map<String, Object>> rows, String[] columns) {
            this.rows = rows;
            this.columns = columns;
        }

        /**
         * Only the distinct group rows come out, with no aggregate columns, because this stub has
         * no sum or count step before finish as the platform's GroupbyDataSet does.
         */
        public DataSet finish() {
            Map<List<String>, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> row : rows) {
                List<String> key = new ArrayList<>(columns.length);
                Map<String, Object> group = new LinkedHashMap<>();
                for (String column : columns) {
                    key.add(String.valueOf(row.get(column)));
                    group.put(column, row.get(column));
                }
                groups.putIfAbsent(key, group);
            }
            return new DataSet(new ArrayList<>(groups.values()));
        }
    }
}
