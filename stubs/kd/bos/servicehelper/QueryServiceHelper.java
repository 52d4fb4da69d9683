/* Stand-in for the host platform (stubs/): flat queries over the in-memory store. */
package kd.bos.servicehelper;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Columns take the alias ("materialentry.poentryid poentryid") or else the dotted name. Only
     * orderBy "id" sorts.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return new DataSet(InMemoryStore.query(entityName, selectFields, filters, orderBy));
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        return ORM.create().toPlainDynamicObjectCollection(queryDataSet("", entityName, selectFields, filters, orderBy));
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = InMemoryStore.query(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : ORM.create().toPlainDynamicObjectCollection(new DataSet(rows.subList(0, 1))).get(0);
    }
}
