/* Stand-in for the host platform (stubs/): loads copies of stored objects; nothing changes until saved. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return InMemoryStore.loadById(entityName, pk);
    }

    /** The first object that passes the filters, or null. All properties are loaded. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        // selectProperties is ignored here and every property comes back, whereas the platform
        // loads only the listed properties.
        List<DynamicObject> objects = InMemoryStore.load(entityName, filters);
        return objects.isEmpty() ? null : objects.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return InMemoryStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    /** The objects with those ids that exist, in the order of the ids. */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> objects = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            DynamicObject object = InMemoryStore.loadById(type.getName(), pk);
            if (object != null) {
                objects.add(object);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }
}
