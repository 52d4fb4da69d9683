/*
 * Stand-in for the host platform (stubs/): the bill-to-bill links that conversions leave, read from
 * saved rows of the stand-in entity "botp_trackerlink" (sourceentity, sourceid, targetentity, targetid).
 */
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BFTrackerServiceHelper {

    public static final String LINK_ENTITY = "botp_trackerlink";

    /** Target entity number -> ids of the target bills linked from the given bills. */
    public static Map<String, HashSet<Long>> findTargetBills(String entityNumber, Long[] billIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        QFilter filter = new QFilter("sourceentity", "=", entityNumber).and(new QFilter("sourceid", "in", billIds));
        for (DynamicObject link : BusinessDataServiceHelper.load(LINK_ENTITY, "", filter.toArray())) {
            targets.computeIfAbsent(link.getString("targetentity"), k -> new HashSet<>()).add(link.getLong("targetid"));
        }
        return targets;
    }
}
