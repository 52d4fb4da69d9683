/*
 * Collects the ids of downstream bills reached from one purchase order through a bill relation
 * scheme, keyed by each target entity number. Starting from the order's material entry ids, it
 * walks the scheme's link lists in row order. Links with one node id query the target entity by
 * those entry ids, and links with another node id follow conversion-tracking records from the bill
 * ids gathered so far. Ids found at one step are pushed into the links whose source is that
 * target, so the scheme rows must list upstream entities before downstream ones.
 */
package kd.scm.common.helper.businesstracking;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.scm.common.helper.businesstracking.design.BillRelationDesignLinkInfo;

public final class SRMBusinessTrackerExecuteHelper {

    private static final Log log = LogFactory.getLog(SRMBusinessTrackerExecuteHelper.class);

    /**
     * Only the pur_order and scp_order execute entities are processed, and any other number
     * returns an empty map. When two links reach the same target entity, the later link's ids
     * replace the earlier entry in the result.
     */
    public static LinkedHashMap<String, Collection<Long>>  assembleTrackerList(final String executebillrelationid,final String executeEntityNumber, final Long executebillid) {
        LinkedHashMap<String, Collection<Long>> collectionLinkedHashMap = new LinkedHashMap<>(16);
        final DynamicObject executebillrelation = SRMBillRelationSchemeHelper.getBillRelationCache(executebillrelationid);
        final LinkedHashMap<String, Collection<BillRelationDesignLinkInfo>> billDesignSchemeData = SRMBillRelationSchemeHelper.assembleBillDesignSchemeData(executebillrelation);
        if ("pur_order".equals(executeEntityNumber) || "scp_order".equals(executeEntityNumber)) {
            final Set<Object> poEntryIdSet = new HashSet<>(64);
            DataSet groupDataSet = null;
            try {
                // Entry ids are read from pur_order for both order entity numbers and grouped so
                // each appears once, with blank ids dropped; the inner try-with-resources closes
                // the query set and the outer finally closes the grouped set.
                try (DataSet dataSet = QueryServiceHelper.queryDataSet("", "pur_order",
                        "materialentry.poentryid poentryid",
                        new QFilter[]{new QFilter("id", "=", executebillid)}, "id")) {
                    groupDataSet = dataSet.groupBy(new String[]{"poentryid"}).finish();
                    while (groupDataSet.hasNext()) {
                        Row row = groupDataSet.next();
                        final String poEntryId = row.getString("poentryid");
                        if (poEntryId != null && !poEntryId.trim().isEmpty())
                            poEntryIdSet.add(poEntryId);
                    }
                }
            } finally {
                if (groupDataSet != null) {
                    groupDataSet.close();
                }
            }
            if (!poEntryIdSet.isEmpty()) {
                // Seeds every link whose source is the executing entity with the order's entry ids
                // and the order id, which the walk below reads as its starting point.
                final Collection<BillRelationDesignLinkInfo> directEntityInfo = billDesignSchemeData.get(executeEntityNumber);
                for (BillRelationDesignLinkInfo targetDesignNodeInfo : directEntityInfo) {
                    targetDesignNodeInfo.setLinkValues(poEntryIdSet);
                    targetDesignNodeInfo.getSourceInfo().addBillId(executebillid);
                }
            }
            for (Map.Entry<String, Collection<BillRelationDesignLinkInfo>> entry : billDesignSchemeData.entrySet()) {
                Collection<BillRelationDesignLinkInfo> directEntityInfo = entry.getValue();
                // All links under one source entity share the bill ids found on the first link's
                // source side; the set is empty when earlier steps reached no bill of this entity.
                final Collection<Long> stepBillIds = new HashSet<>(1024);
                if (!directEntityInfo.isEmpty()) {
                    final BillRelationDesignLinkInfo billRelationDesignLinkInfo = directEntityInfo.stream().findFirst().get();
                    stepBillIds.addAll(billRelationDesignLinkInfo.getSourceInfo().getBillIds());
                    for (BillRelationDesignLinkInfo designInfo : directEntityInfo) {
                        final String designInfoDefineLink = designInfo.getDefineLink();
                        // Entry-id link: finds target bills whose material entries point at the
                        // collected order entry ids, with the receipt and return split added by
                        // getCustomQFilter.
                        if ("3DNB1TJBXL99".equals(designInfoDefineLink)) {
                            final Collection<Long> stepBillIdSet = new HashSet<>(64);
                            QFilter qFilter = new QFilter("materialentry.poentryid", "in", designInfo.getLinkValues());
                            DataSet gDataSet = null;
                            try {
                                try (DataSet dataSet = QueryServiceHelper.queryDataSet("",
                                        designInfo.getTargetInfo().getMajorEntityNumber(),
                                        "id",
                                        new QFilter[]{getCustomQFilter(designInfo.getTargetInfo().getMajorEntityNumber(), qFilter)},
                                        "id")) {
                                    gDataSet = dataSet.groupBy(new String[]{"id"}).finish();
                                    while (gDataSet.hasNext()) {
                                        Row row = gDataSet.next();
                                        final Long billId = row.getLong("id");
                                        stepBillIdSet.add(billId);
                                    }
                                }
                            } finally {
                                if (gDataSet != null) {
                                    gDataSet.close();
                                }
                            }
                            // Found ids are recorded as the target's bills and returned under the
                            // target entity number. Together with the order's entry ids, they are
                            // also copied onto the source side of every link that starts from this
                            // target, so that entity's later iteration has ids to follow.
                            if (!stepBillIdSet.isEmpty()) {
                                designInfo.getTargetInfo().addAllBillIds(stepBillIdSet);
                                collectionLinkedHashMap.put(designInfo.getTargetInfo().getMajorEntityNumber(), stepBillIdSet);
                                final Collection<BillRelationDesignLinkInfo> relationDesignLinkInfos = billDesignSchemeData.get(designInfo.getTargetInfo().getMajorEntityNumber());
                                if (relationDesignLinkInfos != null && !relationDesignLinkInfos.isEmpty()) {
                                    relationDesignLinkInfos.forEach(row -> {
                                        row.setLinkValues(poEntryIdSet);
                                        row.getSourceInfo().addAllBillIds(stepBillIdSet);
                                    });
                                }
                            }
                        } else if ("3DNB6+0FIY5L".equals(designInfoDefineLink)) {
                            // Tracking records are looked up from both the executing and the main
                            // source entity, and putAll lets the second lookup's set replace the
                            // first for any shared target key.
                            final Map<String, HashSet<Long>> targetBillMap =  BFTrackerServiceHelper.findTargetBills(designInfo.getSourceInfo().getExecuteEntityNumber(),stepBillIds.toArray(new Long[0]));
                            targetBillMap.putAll( BFTrackerServiceHelper.findTargetBills(designInfo.getSourceInfo().getMajorEntityNumber(),stepBillIds.toArray(new Long[0])));
                            final String entityNumber = designInfo.getTargetInfo().getExecuteEntityNumber();
                            // The target's executing entity selects the id set, while the result
                            // is stored under the target's main entity number.
                            final Set<Long> targetBillIds = targetBillMap.get(entityNumber);
                            if (targetBillIds != null && !targetBillIds.isEmpty()) {
                                collectionLinkedHashMap.put(designInfo.getTargetInfo().getMajorEntityNumber(), targetBillIds);
                                designInfo.getTargetInfo().addAllBillIds(targetBillIds);
                            }
                        }
                    }
                }
            }

        }
        return collectionLinkedHashMap;
    }


    /**
     * Adds a return-flag condition by target entity, so entry-id lookups keep receipts and returns
     * apart: receipts require isreturn false and return receipts require true. Other entities get
     * no extra condition, and the given filter instance is the one returned.
     */
    private static QFilter getCustomQFilter(final String entityNumber, QFilter qFilter) {
        switch (entityNumber) {
            case "pur_receipt":
            case "scp_receipt":
                qFilter.and(new QFilter("isreturn", "=", Boolean.FALSE));
                break;
            case "pur_receipt_return":
            case "scp_return_receipt":
                qFilter.and(new QFilter("isreturn", "=", Boolean.TRUE));
                break;
            default:
                break;
        }
        return  qFilter;
    }



}
