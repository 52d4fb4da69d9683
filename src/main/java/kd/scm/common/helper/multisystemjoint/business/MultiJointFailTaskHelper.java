/*
 * Hands failed joint data handling messages to one shared MultiJointFailTaskWorker, built once
 * when the class loads. Single messages go through the worker's polling path, which resubmits
 * until the record succeeds. Sets go straight to the worker's submit path: on the calling thread,
 * or on one background pool task when the set is larger than the minimum batch size. Every entry
 * point returns an empty map.
 */
package kd.scm.common.helper.multisystemjoint.business;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.scm.common.helper.multisystemjoint.entity.MultiJointFailTaskWorker;
import kd.scm.common.helper.multisystemjoint.entity.MultiJointStoreDataHandleMessageInfo;
import kd.scm.common.thread.ThreadPoolServiceFactory;

public final class MultiJointFailTaskHelper {

    /**
     * Shared by all callers and built with at least 5 threads: SCM_SC_TASK_THREADS=3 gives 5, and
     * an unset or unparsable property gives 16.
     */
    private static final MultiJointFailTaskWorker queue;

    private static final int MIN_BATCH_SIZE;

    static {
        /**
         *  获取最大线程池数量
         */
        int count;
        try {
            count = Integer.parseInt(System.getProperty("SCM_SC_TASK_THREADS"));
            if (count <= 0){
                count = 16;
            }
        } catch (Exception e) {
            count = 16;
        }
        /**
         *  获取最小批处理数量
         */
        int minBatchSize;
        try {
            minBatchSize = Integer.parseInt(System.getProperty("SCM_SC_MIN_BATCH_SIZE"));
            if (minBatchSize <= 0){
                minBatchSize = 10;
            }
        } catch (Exception e) {
            minBatchSize = 10;
        }
        queue = new MultiJointFailTaskWorker(Math.max(5,count));
        // Floored at 10, so a property of 4 still gives 10, and only sets of 11 or more are then
        // sent to the background.
        MIN_BATCH_SIZE = Math.max(10,minBatchSize);
    }

    public static Map<String, Object> executeTask(MultiJointStoreDataHandleMessageInfo jointStoreDataHandleMessageInfo) {
        // May block the caller while submitThread waits for the distributed lock on the fail id.
        queue.submitThread(jointStoreDataHandleMessageInfo);
        return new HashMap<>();
    }

    public static Map<String, Object> batchExecuteTask(Set<MultiJointStoreDataHandleMessageInfo> jointStoreDataHandleMessageInfoColl) {
        if (jointStoreDataHandleMessageInfoColl != null && !jointStoreDataHandleMessageInfoColl.isEmpty()) {
            // Larger sets run in one background task in set order so the caller returns at once;
            // smaller sets run inline on the caller's thread.
            if (jointStoreDataHandleMessageInfoColl.size() > MIN_BATCH_SIZE) {
                ThreadPoolServiceFactory.create().execute(new Runnable() {
                    public void run() {
                        for (MultiJointStoreDataHandleMessageInfo multiJointStoreDataHandleMessageInfo : jointStoreDataHandleMessageInfoColl) {
                            MultiJointFailTaskHelper.singleExecuteTask(multiJointStoreDataHandleMessageInfo);
                        }
                    }
                }, "scm.common.SCM_MULTI_JOINT_FAIL_WORKER");
            } else {
                for (MultiJointStoreDataHandleMessageInfo multiJointStoreDataHandleMessageInfo : jointStoreDataHandleMessageInfoColl) {
                    MultiJointFailTaskHelper.singleExecuteTask(multiJointStoreDataHandleMessageInfo);
                }
            }
        }
        return new HashMap<>();
    }

    private static Map<String, Object> singleExecuteTask(MultiJointStoreDataHandleMessageInfo jointStoreDataHandleMessageInfo){
        // Passes the current thread's request context; submit throws NullPointerException if that
        // context is null.
        queue.submit(jointStoreDataHandleMessageInfo, RequestContext.get());
        return new HashMap<>();
    }
}
