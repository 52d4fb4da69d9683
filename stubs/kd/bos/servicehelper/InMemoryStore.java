/*
 * Stand-in for the host platform (stubs/): the one in-memory store behind the load, query and save
 * helpers. Entity number -> objects by id; filters are tested on each row, a row being the bill or,
 * when a named property lies in an entry, one entry row. Values compare loosely: numbers by value,
 * booleans as "1"/"0", the rest as text.
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class InMemoryStore {

    private static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private InMemoryStore() {
    }

    /** Host side: empties the store. */
    public static void clear() {
        STORE.clear();
    }

    /** Stores a copy of each object, giving an id to the object and entry rows that have none. */
    public static DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            assignIds(object);
            Map<String, DynamicObject> table = STORE.computeIfAbsent(object.getDynamicObjectType().getName(),
                    k -> Collections.synchronizedMap(new LinkedHashMap<>()));
            table.put(loose(object.getPkValue()), object.copy());
        }
        return objects;
    }

    private static void assignIds(DynamicObject object) {
        String id = loose(object.getPkValue());
        if (id == null || id.isEmpty() || "0".equals(id)) {
            object.set("id", IDS.incrementAndGet());
        }
        for (String name : object.propertyNames()) {
            Object value = object.get(name);
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    assignIds(row);
                }
            }
        }
    }

    /** A copy of the stored object with that id, or null. */
    public static DynamicObject loadById(String entity, Object pk) {
        DynamicObject object = table(entity).get(loose(pk));
        return object == null ? null : object.copy();
    }

    /** Copies of the stored objects of which any row passes every filter. */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject object : objects(entity, null)) {
            for (Row row : rows(object, Collections.<String>emptyList(), filters)) {
                if (test(row, filters)) {
                    result.add(object.copy());
                    break;
                }
            }
        }
        return result;
    }

    /** Flat rows: one a bill, or one an entry row when a selected or filtered property lies in an entry. */
    public static List<Map<String, Object>> query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        List<String[]> columns = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            columns.add(new String[] {parts[0], parts.length > 1 ? parts[parts.length - 1] : parts[0]});
            paths.add(parts[0]);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject object : objects(entity, orderBy)) {
            for (Row row : rows(object, paths, filters)) {
                if (test(row, filters)) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    for (String[] column : columns) {
                        values.put(column[1], row.resolve(column[0]));
                    }
                    result.add(values);
                }
            }
        }
        return result;
    }

    private static Map<String, DynamicObject> table(String entity) {
        Map<String, DynamicObject> table = STORE.get(entity);
        return table == null ? Collections.<String, DynamicObject>emptyMap() : table;
    }

    private static List<DynamicObject> objects(String entity, String orderBy) {
        Map<String, DynamicObject> table = table(entity);
        List<DynamicObject> objects;
        synchronized (table) {
            objects = new ArrayList<>(table.values());
        }
        if ("id".equals(orderBy)) {
            objects.sort((a, b) -> compare(a.getPkValue(), b.getPkValue()));
        }
        return objects;
    }

    private static int compare(Object a, Object b) {
        try {
            return new BigDecimal(loose(a)).compareTo(new BigDecimal(loose(b)));
        } catch (RuntimeException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    private static List<Row> rows(DynamicObject object, List<String> paths, QFilter[] filters) {
        List<String> all = new ArrayList<>(paths);
        if (filters != null) {
            for (QFilter filter : filters) {
                collectPaths(filter, all);
            }
        }
        String entry = null;
        for (String path : all) {
            int dot = path.indexOf('.');
            if (dot > 0 && isEntry(object, path.substring(0, dot))) {
                entry = path.substring(0, dot);
                break;
            }
        }
        List<Row> rows = new ArrayList<>();
        if (entry == null) {
            rows.add(new Row(object, null, null));
        } else if (object.getDynamicObjectCollection(entry).isEmpty()) {
            rows.add(new Row(object, entry, null));
        } else {
            for (DynamicObject entryRow : object.getDynamicObjectCollection(entry)) {
                rows.add(new Row(object, entry, entryRow));
            }
        }
        return rows;
    }

    private static boolean isEntry(DynamicObject object, String name) {
        return object.get(name) instanceof DynamicObjectCollection
                || object.getDynamicObjectType() instanceof MainEntityType
                && ((MainEntityType) object.getDynamicObjectType()).getAllEntities().containsKey(name);
    }

    private static void collectPaths(QFilter filter, List<String> paths) {
        paths.add(filter.getProperty());
        for (QFilter nest : filter.getNests()) {
            collectPaths(nest, paths);
        }
    }

    private static boolean test(Row row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !test(row, filter)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean test(Row row, QFilter filter) {
        String actual = loose(row.resolve(filter.getProperty()));
        boolean passed;
        switch (filter.getCP().toLowerCase()) {
            case "=":
                passed = actual != null && actual.equals(loose(filter.getValue()));
                break;
            case "in":
                passed = false;
                for (Object value : values(filter.getValue())) {
                    passed = passed || actual != null && actual.equals(loose(value));
                }
                break;
            case "is not null":
                passed = actual != null;
                break;
            default:
                // Only =, in and is not null are handled here; other platform filter operators,
                // such as > or like, throw here.
                throw new IllegalArgumentException("unsupported compare type: " + filter.getCP());
        }
        for (QFilter nest : filter.getNests()) {
            passed = passed && test(row, nest);
        }
        return passed;
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** Loose form of a value: numbers by value, booleans as "1"/"0", a referenced object as its id. */
    public static String loose(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value.toString();
    }

    private static final class Row {

        private final DynamicObject object;

        private final String entry;

        private final DynamicObject entryRow;

        Row(DynamicObject object, String entry, DynamicObject entryRow) {
            this.object = object;
            this.entry = entry;
            this.entryRow = entryRow;
        }

        /** A referenced object reads as its id. */
        Object resolve(String path) {
            Object value;
            if (entry != null && path.startsWith(entry + ".")) {
                value = entryRow == null ? null : entryRow.get(path.substring(entry.length() + 1));
            } else {
                value = object.get(path);
            }
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
        }
    }
}
