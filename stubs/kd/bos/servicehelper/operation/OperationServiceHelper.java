/* Stand-in for the host platform (stubs/): runs the "save" operation on the in-memory store. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;

public class OperationServiceHelper {

    public static void executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        // Other keys do nothing in this stub, unlike the platform, which runs whichever operation
        // the key names.
        if ("save".equals(operationKey)) {
            InMemoryStore.save(dataEntities);
        }
    }

    /** The objects with those ids are loaded and the operation runs on them. */
    public static void executeOperate(String operationKey, String entityNumber, Object[] pkIds,
            OperateOption option) {
        List<DynamicObject> objects = new ArrayList<>(pkIds.length);
        for (Object pk : pkIds) {
            DynamicObject object = InMemoryStore.loadById(entityNumber, pk);
            if (object != null) {
                objects.add(object);
            }
        }
        executeOperate(operationKey, entityNumber, objects.toArray(new DynamicObject[0]), option);
    }
}
