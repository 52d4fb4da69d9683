/* Stand-in for the host platform (stubs/): single data lock request over the shared data mutex table. */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mutex.DataMutex;

/** Requests data locks. */
public final class MutexHelper {

    private MutexHelper() {
    }

    /** Takes the data lock; on failure appends a reason to errInfo and returns false. */
    public static boolean require(String entityKey, Object dataObjId, String operationKey, StringBuilder errInfo) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("dataObjId", dataObjId);
        info.put("entityKey", entityKey);
        info.put("operationKey", operationKey);
        List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
        infos.add(info);
        boolean got = Boolean.TRUE.equals(DataMutex.create().batchrequire(infos).get(String.valueOf(dataObjId)));
        if (!got) {
            errInfo.append("data ").append(dataObjId).append(" is locked by another request");
        }
        return got;
    }
}
