package kd.scm.common.helper.scdatahandle.task;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.scdatahandle.args.ScStoreDataHandleMessageInfo;
import kd.scm.common.thread.ThreadPoolServiceFactory;
import kd.scm.common.util.ExceptionUtil;

/**
 * 功能：对处理失败的协同异构系统数据，依次等待10、20、30秒后重新发布处理消息
 *
 */
public final class FailTaskWorker {
	private static final Log log = LogFactory.getLog(FailTaskWorker.class);

	public FailTaskWorker(int maxThreadCount) {
	}

	/**
	 * Not synchronized, so waiting for one record's lock does not hold up other submissions.
	 */
	public void submitThread(ScStoreDataHandleMessageInfo scStoreDataHandleMessageInfo) {
		final String scDataHandleFailId = scStoreDataHandleMessageInfo.getScDataHandleFailId();
		// Distributed lock keyed by the fail record id. It is not closed on return: the retry thread
		// holds it until its retries end.
		final DLock lock = DLock.create(scDataHandleFailId);
		try {
			// Waits up to 60000 ms (60 s) for the lock. If the lock is not acquired, no retry
			// is scheduled.
			if (lock.tryLock(60000L)) {
				ThreadPoolServiceFactory.create().execute(new Runnable() {
					public void run() {
						int waitTime = 1;
						int cycleTimes = 1;
						QFilter filter = new QFilter("id", "=", scDataHandleFailId);
						// At most three republish attempts. The waits before them are 10, 20
						// and 30 s, 60 s in total.
						while (cycleTimes <= 3) {
							if (cycleTimes == 1) {
								waitTime = 10;
							}
							if (cycleTimes == 2) {
								waitTime = 20;
							}
							if (cycleTimes == 3) {
								waitTime = 30;
							}
							try {
								// Converts seconds to milliseconds, for example 20 * 1000 =
								// 20000. An interrupt is logged and the loop goes on to the
								// query.
								Thread.sleep(waitTime * 1000);
							} catch (final InterruptedException e) {
								log.error(e);
							}
							final DynamicObject scdatafail = QueryServiceHelper.queryOne("pbd_scdatahandlefail",
									"state,retry", new QFilter[] { filter });
							// A record not found uses up a cycle, so its retries end too.
							if (scdatafail == null) {
								++cycleTimes;
								continue;
							}
							final String state = scdatafail.getString("state");
							if (state.equals("success")) {
								break;
							}
							// Only a record still in state fail is republished. Any other
							// state ends the retries.
							if (cycleTimes > 3 || !state.equals("fail")) {
								break;
							}
							// submit throws NullPointerException if no RequestContext is bound
							// on this pool thread.
							submit(scStoreDataHandleMessageInfo, RequestContext.get());
							++cycleTimes;
						}
						// The retries have ended: release the record's lock.
						lock.unlock();
					}
				}, "scm.pbd.SCM_SC_TASK_FAIL_WORKER");

			}
		} catch (final Exception ex) {
			// No retry thread took the lock over, so it is released here.
			lock.unlock();
			log.warn("Exception" + ExceptionUtil.getStackTrace(ex));
		} finally {
			log.info("仅用作记录服务处理完毕");
		}
	}

	public synchronized void submit(ScStoreDataHandleMessageInfo scStoreDataHandleMessageInfo, final RequestContext ctx) {
		if (ctx == null) {
			throw new NullPointerException("ctx is null.");
		}
		this.innerExecute(scStoreDataHandleMessageInfo);
	}

	private void innerExecute(ScStoreDataHandleMessageInfo scStoreDataHandleMessageInfo) {
		final MessagePublisher pub = MQFactory.get().createSimplePublisher("scm", "scdatahandle_queue");
		try {
			// Publishes only when the modify mutex on the fail record is obtained. Otherwise the
			// message is dropped with a warning, and exceptions are logged, not rethrown.
			if (MutexHelper.require("pbd_scdatahandlefail", scStoreDataHandleMessageInfo.getScDataHandleFailId(),
					"modify", new StringBuilder())) {
				log.info("mq执行获得了锁，将执行协同异构系统数据处理任务");
				pub.publish(scStoreDataHandleMessageInfo);
			} else {
				log.warn("没有获得执行失败数据的钥匙");
			}
		} catch (final Exception e) {
			log.warn(ExceptionUtil.getStackTrace(e));
			log.warn("记录异常信息，并且保存异常的上下文，支持下一次重新调用");
		} finally {
			if (pub != null) {
				pub.close();
			}
		}
	}
}
