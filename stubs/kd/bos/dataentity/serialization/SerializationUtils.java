/* Stand-in for the host platform (stubs/): JSON serialization via fastjson. */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

/** Serialization helpers. */
public final class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
