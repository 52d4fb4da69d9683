/* Stand-in for the host platform (stubs/): turns DataSet rows into plain DynamicObjects. */
package kd.bos.orm;

import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class ORM {

    private static final DynamicObjectType PLAIN = new DynamicObjectType("plain");

    public static ORM create() {
        return new ORM();
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectCollection objects = new DynamicObjectCollection(PLAIN);
        for (Row row : dataSet) {
            DynamicObject object = objects.addNew();
            for (Map.Entry<String, Object> value : row.toMap().entrySet()) {
                object.set(value.getKey(), value.getValue());
            }
        }
        return objects;
    }
}
