/*
 * Copies a string collection into a new ArrayList typed for Object values. Later changes to either
 * side do not affect the other.
 */
package kd.scm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small collection helpers.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Returns a new list holding the same values, in the collection's iteration order.
     */
    public static List<Object> stringList2objList(Collection<String> values) {
        return new ArrayList<Object>(values);
    }
}
