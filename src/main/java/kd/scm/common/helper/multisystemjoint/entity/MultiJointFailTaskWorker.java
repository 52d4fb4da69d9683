/*
 * Re-drives failed joint data handling records. submitThread adds the fail id to a cache-held set
 * capped at MAX_POOL_SIZE and takes a distributed lock on the id. A pool task then polls the
 * pbd_scdatahandlefail record with growing sleeps and resubmits while it reads "fail", and finally
 * unlocks and drops the id. submit publishes the message to the multidatahandle_queue MQ queue
 * only while holding a data mutex on the id, and releases that mutex straight after. The tracked
 * set and running_count change only under this worker's monitor.
 */
package kd.scm.common.helper.multisystemjoint.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.scm.common.helper.multisystemjoint.business.CacheKeyHelper;
import kd.scm.common.thread.ThreadPoolServiceFactory;
import kd.scm.common.util.ExceptionUtil;

public final class MultiJointFailTaskWorker {

    private static final Log log = LogFactory.getLog(MultiJointFailTaskWorker.class);
    /**
     * Incremented before each publish and decremented in innerExecute's finally block. Because all
     * of this happens inside synchronized submit, it counts publishes in progress on this
     * instance.
     */
    private int running_count = 0;
    /**
     * 最大线程池数量
     */
    private final int MAX_THREADS;

    private final ThreadPool workerThreadPool;

    /**
     * Caps how many fail ids are tracked at once: twice the thread count, floored at 5. The
     * default of 16 gives 32, and SCM_SC_TASK_THREADS=2 gives 10.
     */
    private static final int MAX_POOL_SIZE;

    /**
     * Key of the tracked fail id set within the cache region that getAppCache returns.
     */
    private static final String RUNNING_THREAD_FAIL_IDS_CACHE_KEY = CacheKeyHelper.makeCacheKey("multijointdatarunningthreadcount");

    private static IAppCache getAppCache() {
        return AppCache.get("multijointdatarunningthreadcount");
    }
    static {
        /*
          获取最大线程池数量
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

        /*
          最大线程池值
         */
        MAX_POOL_SIZE = Math.max(5,count)*2;
        // Each load of this class puts an empty tracked set into the cache, replacing any set
        // already stored there.
        getAppCache().put(RUNNING_THREAD_FAIL_IDS_CACHE_KEY, new HashSet<>(MAX_POOL_SIZE));
    }

    /**
     * maxThreadCount becomes the bound that startWorkThread checks running_count against.
     */
    public MultiJointFailTaskWorker(int maxThreadCount) {
        /*
        执行线程数量
         */
        MAX_THREADS = maxThreadCount;
        workerThreadPool = ThreadPools.newCachedThreadPool("SCM_MULTI_JOINT_TASK_WORKER", 1, MAX_POOL_SIZE);
    }

    /**
     * 轮询失败数据的执行状态，失败则重新提交
     */
    public void submitThread(MultiJointStoreDataHandleMessageInfo jointStoreDataHandleMessageInfo) {
        // The fail id serves as the distributed lock key, the tracked set entry, the record query
        // id and the data mutex id.
        final String scDataHandleFailId = jointStoreDataHandleMessageInfo.getScDataHandleFailId();
        // Not closed on return: the polling task holds the lock until it ends.
        final DLock lock = DLock.create(scDataHandleFailId);
        // Only the tracked set is changed under the worker's monitor; the lock is awaited outside it.
        synchronized (this) {
            // A missing cache entry counts as an empty set; a copy is changed and then written
            // back whole with put.
            Set<String> cacheSet = (Set<String>)getAppCache().get(RUNNING_THREAD_FAIL_IDS_CACHE_KEY, HashSet.class);
            if (cacheSet == null) {
                cacheSet = new HashSet<>(MAX_POOL_SIZE);
            }
            final Set<String> runningThreadFailIds = new HashSet<>(cacheSet);
            // Once the cap is reached, the request is dropped silently: the lock is not taken, and
            // nothing is polled or published.
            if (runningThreadFailIds.size() >= MAX_POOL_SIZE ) {
                return;
            }
            runningThreadFailIds.add(scDataHandleFailId);
            getAppCache().put(RUNNING_THREAD_FAIL_IDS_CACHE_KEY, runningThreadFailIds);
        }

        /*
        获取锁
         */
        try {
            // Blocks the calling thread until the lock is free or tryLock's wait of 2600*1000 runs
            // out; on a timeout the id is only untracked.
            if (lock.tryLock(2600 * 1000)) {

                /*
                启动线程
                 */
                ThreadPoolServiceFactory.create().execute(new Runnable() {

                    @Override
                    public void run() {

                        // The sleep grows each cycle: 100, 300, 700, then 1500 seconds, since
                        // waitTime is multiplied by 1000 for Thread.sleep's milliseconds. It stays
                        // at 1500 after the fourth cycle.
                        int waitTime = 1;
                        int cycleTimes = 1;

                        /*
                        查询对象对应信息
                         */
                        QFilter filter = new QFilter("id", "=", scDataHandleFailId);
                        while (true) {
                            if (cycleTimes == 1) {
                                waitTime = 100;
                            }
                            if (cycleTimes == 2) {
                                waitTime = 300;
                            }
                            if (cycleTimes == 3) {
                                waitTime = 700;
                            }
                            if (cycleTimes == 4) {
                                waitTime = 1500;
                            }
                            /*
                            放弃线程的执行权，让其它线程先执行（休眠）
                             */
                            try {
                                Thread.sleep(waitTime*1000);
                            } catch (InterruptedException e) {
                                // An interrupted sleep is only logged, and the loop goes on to
                                // query the record.
                                log.error(e);
                            }

                            // Reads state and retry fresh from the record on every cycle.
                            DynamicObject scdatafail = QueryServiceHelper.queryOne("pbd_scdatahandlefail", "state,retry", new QFilter[]{filter});

                            if (scdatafail != null){
                                final String state = scdatafail.getString("state");

                                if (state.equals("success")){
                                    break;
                                }else {
                                    /*
                                     失败则重试，发送给mq,再次执行此线程，注意：cycleTimes小于等于4,最大重试次数到4，而不是3
                                     */
                                    if (cycleTimes <= 4 && state.equals("fail")){
                                        // Resubmits through this same worker's submit, which
                                        // publishes to MQ only if the data mutex can be taken.
                                        submit(jointStoreDataHandleMessageInfo, RequestContext.get());
                                        cycleTimes++;
                                    }else {
                                        /*
                                         重试次数用尽或其它状态的数据不再关注
                                         */
                                        break;
                                    }
                                }
                            } else if (cycleTimes++ > 4) {
                                // A record not found counts as a cycle too, so its polling ends as well.
                                break;
                            }
                        }
                        // Polling has ended: release the lock and drop the id from the tracked set.
                        lock.unlock();
                        dropTrackedId(scDataHandleFailId);
                    }
                },"scm.common.SCM_MULTI_JOINT_TASK_WORKER", RequestContext.get(), null);
            } else {
                // tryLock timed out, so the id added to the tracked set above is removed again.
                dropTrackedId(scDataHandleFailId);
            }

        } catch (Exception e){
            // No polling task took the lock over: release it and the id here.
            lock.unlock();
            dropTrackedId(scDataHandleFailId);
            log.warn("Exception"+ExceptionUtil.getStackTrace(e));
        } finally {
            // Logged on every path, including the timeout and exception paths.
            log.info("仅用作记录服务处理完毕");
        }
    }

    /**
     * Drops the id from the tracked set as it stands in the cache now.
     */
    private synchronized void dropTrackedId(String scDataHandleFailId) {
        // Reads the set currently in the cache rather than the copy from submitThread, so ids
        // added by other calls in the meantime are kept.
        Set<String> trackedIds = (Set<String>)getAppCache().get(RUNNING_THREAD_FAIL_IDS_CACHE_KEY, HashSet.class);
        if (trackedIds != null) {
            trackedIds = new HashSet<>(trackedIds);
            trackedIds.remove(scDataHandleFailId);
            getAppCache().put(RUNNING_THREAD_FAIL_IDS_CACHE_KEY, trackedIds);
        }
    }


    /**
     * Throws NullPointerException for a null context before doing anything else. The monitor is
     * held across the whole publish, so concurrent submits on one worker run one at a time.
     */
    public synchronized void submit(MultiJointStoreDataHandleMessageInfo jointStoreDataHandleMessageInfo, RequestContext ctx) {

        if (ctx == null) {
            throw new NullPointerException("ctx is null.");
        }

        startWorkThread(jointStoreDataHandleMessageInfo);
    }


    private void startWorkThread(MultiJointStoreDataHandleMessageInfo jointStoreDataHandleMessageInfo) {
        log.info("running_count"+running_count);
        log.info("MAX_THREADS"+ MAX_THREADS);
        // At or above MAX_THREADS the message is dropped, and only the two counts above are
        // logged.
        if (running_count < MAX_THREADS) {
            running_count++;
            innerExecute(jointStoreDataHandleMessageInfo);
        }
    }

    /**
     * Publishes only while holding the data mutex for this fail id. Whatever the outcome, the
     * publisher is closed, the mutex is released if it was taken, and running_count is decremented.
     */
    private void innerExecute(MultiJointStoreDataHandleMessageInfo jointStoreDataHandleMessageInfo) {

        // A new publisher is created per message and closed in finally.
        MessagePublisher pub = MQFactory.get().createSimplePublisher("scm", "multidatahandle_queue");
        Boolean mutexTaken = Boolean.FALSE;
        try {

            // If the mutex cannot be taken, nothing is published and only a warning is logged.
            mutexTaken = getMutexLockInfo(jointStoreDataHandleMessageInfo.getScDataHandleFailId());
            if (mutexTaken){
                log.info("mq执行获得了锁，将执行协同异构系统数据处理任务");
                pub.publish(jointStoreDataHandleMessageInfo);
            }else {
                log.warn("没有获得执行失败数据的钥匙");
            }

        } catch (Exception e) {
            log.warn(ExceptionUtil.getStackTrace(e));
            log.warn("记录异常信息，并且保存异常的上下文，支持下一次重新调用");
        } finally {
            if (pub != null) {
                pub.close();
            }
            if (mutexTaken) {
                // The mutex is released straight after the publish call, so it covers only that
                // call.
                forceRelease(jointStoreDataHandleMessageInfo.getScDataHandleFailId());
            }
            running_count--;
        }
    }

    /**
     * Returns false when batchrequire gives null, an empty map or no entry for the id; otherwise
     * it returns that id's entry.
     */
    private static Boolean getMutexLockInfo(String failTaskId) {
        Boolean lockFlag = Boolean.FALSE;
        DataMutex dataMutex = DataMutex.create();
        List<Map<String, Object>> lockInfoList = assembleLockInfoList(failTaskId);
        Map<String, Boolean> batchRequireMap = dataMutex.batchrequire(lockInfoList);
        if (batchRequireMap != null && !batchRequireMap.isEmpty()){
            lockFlag = batchRequireMap.getOrDefault(failTaskId, Boolean.FALSE);
        }
        return lockFlag;
    }

    /**
     * Releases the batch lock, then force-releases the same id under the same entity and operation
     * keys.
     */
    private static void forceRelease(String failTaskId) {
        DataMutex dataMutex = DataMutex.create();
        String entityKey = "pbd_scdatahandlefail";
        String operationKey = "modify";
        List<Map<String, Object>> lockInfoList = assembleLockInfoList(failTaskId);
        dataMutex.batchRelease(lockInfoList);
        dataMutex.forcerelease(failTaskId, entityKey, operationKey);
    }

    /**
     * Builds the single-entry request used for both require and release, so both name the same
     * lock: a strict modify lock on a pbd_scdatahandlefail record in group default_netctrl.
     */
    private static List<Map<String, Object>> assembleLockInfoList(String failTaskId){
        Map<String, Object> lockInfo = new HashMap<>(4);
        lockInfo.put("dataObjId", failTaskId);
        lockInfo.put("entityKey", "pbd_scdatahandlefail");
        lockInfo.put("operationKey", "modify");
        lockInfo.put("isStrict", Boolean.TRUE);
        lockInfo.put("groupId", "default_netctrl");

        List<Map<String, Object>> lockInfoList = new ArrayList<>(1);
        lockInfoList.add(lockInfo);
        return lockInfoList;
    }
}
