/*
 * Passes data-handling messages to one shared FailTaskWorker, built once at class load with a
 * thread count and batch threshold read from system properties. executeTask hands over one message
 * through submitThread. batchExecuteTask submits each message of a set with the current
 * RequestContext. It does this on a pool thread when the set is larger than the threshold, and on
 * the calling thread otherwise. Every public method returns a new empty map.
 */
package kd.scm.common.helper.scdatahandle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.scdatahandle.args.ScStoreDataHandleMessageInfo;
import kd.scm.common.helper.scdatahandle.task.FailTaskWorker;
import kd.scm.common.thread.ThreadPoolServiceFactory;

public final class ScDataHandleTaskHelper {

	private static final Log log = LogFactory.getLog(ScDataHandleTaskHelper.class);
	private static final FailTaskWorker queue;
	private static final int MIN_BATCH_SIZE;

	static {
		int count;
		try {
			// A missing or non-numeric property makes parseInt throw, and a value of zero or less
			// is also replaced, so both fall back to 16.
			count = Integer.parseInt(System.getProperty("SCM_SC_TASK_THREADS"));
			if (count <= 0) {
				count = 16;
			}
		} catch (Exception ex) {
			count = 16;
		}

		int minBatchSize;
		try {
			minBatchSize = Integer.parseInt(System.getProperty("SCM_SC_MIN_BATCH_SIZE"));
			if (minBatchSize <= 0) {
				minBatchSize = 10;
			}
		} catch (Exception ex) {
			minBatchSize = 10;
		}

		// Both values have floors: a thread property of 3 gives 5 threads and 20 gives 20; a batch
		// property of 4 gives a threshold of 10.
		queue = new FailTaskWorker(Math.max(5, count));
		MIN_BATCH_SIZE = Math.max(10, minBatchSize);
	}

	/**
	 * 单次处理调用
	 */
	public static Map<String, Object> executeTask(ScStoreDataHandleMessageInfo scStoreDataHandleMessageInfo) {

		queue.submitThread(scStoreDataHandleMessageInfo);
		return new HashMap<String, Object>();
	}

	/**
	 * 批量处理调用，数量超过批量阈值时在线程池中异步提交
	 */
	public static Map<String, Object> batchExecuteTask(Set<ScStoreDataHandleMessageInfo> scStoreDataHandleMessageInfos) {

		if (scStoreDataHandleMessageInfos != null && !scStoreDataHandleMessageInfos.isEmpty()) {
			// With the default threshold of 10, a set of 11 messages is submitted asynchronously
			// and a set of 10 on the calling thread.
			if (scStoreDataHandleMessageInfos.size() > MIN_BATCH_SIZE) {
				ThreadPoolServiceFactory.create().execute(new Runnable() {
					@Override
					public void run() {
						for (Iterator<ScStoreDataHandleMessageInfo> storeDataHandleMessageInfoIterator = scStoreDataHandleMessageInfos
								.iterator(); storeDataHandleMessageInfoIterator.hasNext();) {

							ScDataHandleTaskHelper.singleExecuteTask(storeDataHandleMessageInfoIterator.next());
						}

					}
				}, "scm.common.SCM_SC_FAIL_WORKER");
			} else {
				for (Iterator<ScStoreDataHandleMessageInfo> storeDataHandleMessageInfoIterator = scStoreDataHandleMessageInfos
						.iterator(); storeDataHandleMessageInfoIterator.hasNext();) {

					ScDataHandleTaskHelper.singleExecuteTask(storeDataHandleMessageInfoIterator.next());
				}
			}
		}

		return new HashMap<String, Object>();
	}

	/**
	 * 单独任务处理
	 */
	private static Map<String, Object> singleExecuteTask(ScStoreDataHandleMessageInfo scStoreDataHandleMessageInfo) {

		// Passes the RequestContext of whichever thread runs the loop, which is the pool thread
		// for large batches.
		queue.submit(scStoreDataHandleMessageInfo, RequestContext.get());
		
		return new HashMap<String, Object>();
	}

	/**
	 * 返回空的任务信息
	 */
	public static Map<String, Object> queryHandleTaskInfo() {
		return new HashMap<String, Object>();
	}
}
