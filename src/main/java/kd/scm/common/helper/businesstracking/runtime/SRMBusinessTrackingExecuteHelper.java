/*
 * Validates a bill id and returns the tracking list that BusinessTrackingListService assembles for
 * that bill, logging it as JSON when info logging is on.
 */
package kd.scm.common.helper.businesstracking.runtime;

import java.util.Collection;
import java.util.LinkedHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 *
 * 单据链单助手
 */
public final class SRMBusinessTrackingExecuteHelper {

    private static final Log log = LogFactory.getLog(SRMBusinessTrackingExecuteHelper.class);


    /**
     * 组装跟踪列表
     */
    public static LinkedHashMap<String, Collection<Long>> assembleTrackerList(String executeBillRelationId,
                                                                              String executeEntityNumber, Long executeBillId) {
        // Only ids whose decimal text is all digits pass. A negative id such as -5 becomes "-5"
        // and is rejected with a KDException, and a null id fails on toString before the check.
        if (!executeBillId.toString().matches("^\\d+$")) {
            throw new KDException(
                    new ErrorCode("", ResManager.loadKDString("单据主键不符合苍穹规范，无法查看追踪情况。",
                            "SRMBusinessTrackingExecuteHelper_0", "scm-common-helper")));
        }
        BusinessTrackingListService businessTrackingListService = new BusinessTrackingListService();
        LinkedHashMap<String, Collection<Long>> collectionLinkedHashMap = businessTrackingListService
                .assembleBillListData(executeBillRelationId, executeEntityNumber, executeBillId);
        // The guard skips serializing the whole map to JSON when info logging is off.
        if (log.isInfoEnabled()) {
            log.info(SerializationUtils.toJsonString(collectionLinkedHashMap));
        }
        return collectionLinkedHashMap;
    }
}
