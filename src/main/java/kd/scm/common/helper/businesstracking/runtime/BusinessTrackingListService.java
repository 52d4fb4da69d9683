/*
 * Finds the bills downstream of one executing bill by walking the scheme's entity graph
 * breadth-first. Each unreached target entity is resolved through every link node between the
 * pair, where queryTargetBillIds turns the source bills into target bill ids, either through
 * conversion records or by matching link field values. An entity found to hold bills is recorded
 * once and then serves as a source itself, so later paths never revisit it.
 */
package kd.scm.common.helper.businesstracking.runtime;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.helper.businesstracking.SRMBillRelationSchemeHelper;

/**
 * 单据追踪列表：沿单据关联方案的实体图，按连接单据节点查找下游单据
 */
final class BusinessTrackingListService {

    /**
     * The link node type whose bills are linked by conversion (BOTP) instead of by field values.
     */
    private static final String BOTP_DEFINE_LINK = "3DNB6+0FIY5L";

    private final BusinessTrackingDataService businessTrackingDataService = new BusinessTrackingDataService();

    /**
     * Target entity number -> bill ids, in the order reached; each entity once.
     */
    public LinkedHashMap<String, Collection<Long>> assembleBillListData(String executeBillRelationId,
                                                                        String executeEntityNumber, Long executeBillId) {
        LinkedHashMap<String, Collection<Long>> billListData = new LinkedHashMap<>(16);
        DynamicObject executeBillRelation = SRMBillRelationSchemeHelper.getBillRelationCache(executeBillRelationId);
        Map<String, Collection<String>> entityGraphMap = SRMBillRelationSchemeHelper.assembleEntityGraphMap(executeBillRelation);
        // Entities reached so far, with their bill ids; seeded with the executing bill, which
        // never appears in the returned map.
        Map<String, Collection<Long>> reachedBillIds = new LinkedHashMap<>(16);
        reachedBillIds.put(executeEntityNumber, Collections.singleton(executeBillId));
        Deque<String> sourceEntities = new ArrayDeque<>();
        sourceEntities.add(executeEntityNumber);
        while (!sourceEntities.isEmpty()) {
            String sourceEntity = sourceEntities.poll();
            for (String targetEntity : entityGraphMap.getOrDefault(sourceEntity, Collections.<String>emptyList())) {
                // The first source to reach an entity wins; other sources pointing at it later add
                // nothing.
                if (reachedBillIds.containsKey(targetEntity)) {
                    continue;
                }
                Set<Long> targetBillIds = new LinkedHashSet<>(16);
                try (DataSet nodes = QueryServiceHelper.queryDataSet("", "pbd_linkbillnode", "id", new QFilter[]{
                        new QFilter("sourceentity", "=", sourceEntity).and(new QFilter("targetentity", "=", targetEntity))}, "id")) {
                    for (Row node : nodes) {
                        Map<String, String> linkConfig = businessTrackingDataService.parseLinkBillConfigMap(node.getString("id"));
                        // Bill ids from several link nodes between the same pair are merged,
                        // keeping first-seen order.
                        targetBillIds.addAll(queryTargetBillIds(sourceEntity, reachedBillIds.get(sourceEntity), targetEntity, linkConfig));
                    }
                }
                // An entity that yields no bills stays unreached, so a later source may still fill
                // it. Example: edges A→B, A→C, B→C from A's bill 100; if C finds nothing from 100
                // but B's bill 201 links to C's bill 301, the result is {B: [201], C: [301]}.
                if (!targetBillIds.isEmpty()) {
                    reachedBillIds.put(targetEntity, targetBillIds);
                    billListData.put(targetEntity, targetBillIds);
                    sourceEntities.add(targetEntity);
                }
            }
        }
        return billListData;
    }

    /**
     * Target bills whose full target key value is among the source bills' full source key values;
     * for a BOTP node, among the ids of the bills the source bills were converted to.
     */
    private Set<Long> queryTargetBillIds(String sourceEntity, Collection<Long> sourceBillIds, String targetEntity,
                                         Map<String, String> linkConfig) {
        Collection<Object> linkValues = new LinkedHashSet<>(16);
        // Conversion nodes take their values from the conversion tracker, which gives ids of the
        // target bills themselves; a missing entry for the target entity gives no values.
        if (BOTP_DEFINE_LINK.equals(linkConfig.get("definelink"))) {
            linkValues.addAll(BFTrackerServiceHelper.findTargetBills(sourceEntity, sourceBillIds.toArray(new Long[0]))
                    .getOrDefault(targetEntity, new HashSet<>()));
        } else {
            // Other nodes read the full source key of each source bill under the alias linkvalue;
            // the set drops repeated values.
            try (DataSet dataSet = QueryServiceHelper.queryDataSet("", sourceEntity, linkConfig.get("fullSourceKey") + " linkvalue",
                    new QFilter[]{new QFilter("id", "in", sourceBillIds)}, "id")) {
                for (Row row : dataSet) {
                    linkValues.add(row.get("linkvalue"));
                }
            }
        }
        Set<Long> targetBillIds = new LinkedHashSet<>(16);
        // Keeps the target bills whose full target key holds any collected value, in ascending id
        // order.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("", targetEntity, "id",
                new QFilter[]{new QFilter(linkConfig.get("fullTargetKey"), "in", linkValues)}, "id")) {
            for (Row row : dataSet) {
                targetBillIds.add(row.getLong("id"));
            }
        }
        return targetBillIds;
    }
}
