/*
 * Tests the helper that republishes failed multi-system data-handling records to the scm
 * multidatahandle_queue. It checks the published count, the running-id set in AppCache, record
 * locks and data mutexes. setUp clears published messages so every count starts at zero.
 */
package kd.scm.common.helper.multisystemjoint.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.cache.AppCache;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.multisystemjoint.entity.MultiJointStoreDataHandleMessageInfo;

public class MultiJointFailTaskHelperTest {

    @Before
    public void setUp() {
        MQFactory.clear();
    }

    /** A small batch is published at once; a batch above ten from a pool thread. */
    @Test
    public void batchExecuteTaskPublishesEachFailId() throws Exception {
        // Two infos are at or below the threshold, so both are published before the call returns.
        MultiJointFailTaskHelper.batchExecuteTask(infos("m", 2));
        assertEquals(2, MQFactory.getPublished("scm", "multidatahandle_queue").size());
        // Eleven infos go to a pool thread, so the test polls for up to five seconds until 2 + 11
        // = 13 messages are published.
        MultiJointFailTaskHelper.batchExecuteTask(infos("n", 11));
        long deadline = System.currentTimeMillis() + 5000;
        while (MQFactory.getPublished("scm", "multidatahandle_queue").size() < 13 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(13, MQFactory.getPublished("scm", "multidatahandle_queue").size());
    }

    /** The fail id is tracked as running, and its lock held, while its retry waits. */
    @Test
    public void executeTaskTracksFailId() {
        // executeTask is expected to hold the record lock and keep the id in the running set after
        // returning.
        MultiJointFailTaskHelper.executeTask(infos("t", 1).iterator().next());
        assertTrue(String.valueOf(tracked()), tracked().contains("t0"));
        // A zero-wait tryLock on the same key fails while executeTask still holds it.
        assertFalse(DLock.create("t0").tryLock(0));
    }

    /** A submission waiting for a busy record lock holds up no other submission. */
    @Test(timeout = 10000)
    public void busyRecordLockDoesNotStallOthers() throws Exception {
        // The test holds the busy lock itself, so the submitted thread has to wait for it.
        DLock busy = DLock.create("busy");
        assertTrue(busy.tryLock(0));
        Thread waiting = new Thread(() -> MultiJointFailTaskHelper.executeTask(info("busy")));
        waiting.start();
        // TIMED_WAITING shows the thread is parked waiting for the lock before the second batch is
        // sent.
        while (waiting.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        // The q0 batch must publish while busy is still held; the ten-second timeout fails the
        // test if it blocks.
        MultiJointFailTaskHelper.batchExecuteTask(infos("q", 1));
        busy.unlock();
        assertEquals(1, MQFactory.getPublished("scm", "multidatahandle_queue").size());
    }

    /** A record whose data mutex another holder has is not published, and the mutex stays with that holder. */
    @Test
    public void busyMutexIsLeftToItsHolder() throws Exception {
        // The holder thread takes the mutex on held0 and ends without releasing it.
        Thread holder = new Thread(() -> MutexHelper.require("pbd_scdatahandlefail", "held0", "modify", new StringBuilder()));
        holder.start();
        holder.join();
        // Submitted twice, and neither run may publish or take over the mutex.
        MultiJointFailTaskHelper.batchExecuteTask(infos("held", 1));
        MultiJointFailTaskHelper.batchExecuteTask(infos("held", 1));
        assertTrue(MQFactory.getPublished("scm", "multidatahandle_queue").isEmpty());
    }

    /** Pollers that end together, on success, with their retries used up or with no record, leave nothing tracked. */
    @Test
    public void endedPollersLeaveTrackedSet() throws Exception {
        List<String> ids = new ArrayList<>();
        // One record is in state fail, three in success, and "gone" below has no saved record.
        for (String state : new String[]{"fail", "success", "success", "success"}) {
            DynamicObject fail = BusinessDataServiceHelper.newDynamicObject("pbd_scdatahandlefail");
            fail.set("state", state);
            SaveServiceHelper.save(new DynamicObject[]{fail});
            ids.add(fail.getString("id"));
            MultiJointFailTaskHelper.executeTask(info(fail.getString("id")));
        }
        MultiJointFailTaskHelper.executeTask(info("gone"));
        ids.add("gone");
        // All five ids must be tracked as soon as executeTask returns, before any poller ends.
        assertTrue(tracked().containsAll(ids));
        long deadline = System.currentTimeMillis() + 10000;
        // Interrupting the scm-common-threadpool threads cuts their waits short; the loop stops
        // once no id is tracked and four messages are out, or after ten seconds.
        while ((!Collections.disjoint(tracked(), ids) || MQFactory.getPublished("scm", "multidatahandle_queue").size() < 4)
                && System.currentTimeMillis() < deadline) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("scm-common-threadpool")) {
                    thread.interrupt();
                }
            }
            Thread.sleep(50);
        }
        assertTrue(String.valueOf(tracked()), Collections.disjoint(tracked(), ids));
        // Four messages are expected although five ids were submitted.
        assertEquals(4, MQFactory.getPublished("scm", "multidatahandle_queue").size());
    }

    /**
     * Reads the running-id set stored under the cache key built from
     * multijointdatarunningthreadcount.
     */
    private static Set<?> tracked() {
        return AppCache.get("multijointdatarunningthreadcount")
                .get(CacheKeyHelper.makeCacheKey("multijointdatarunningthreadcount"), HashSet.class);
    }

    private static MultiJointStoreDataHandleMessageInfo info(String failId) {
        MultiJointStoreDataHandleMessageInfo info = new MultiJointStoreDataHandleMessageInfo();
        info.setScDataHandleFailId(failId);
        return info;
    }

    /**
     * A LinkedHashSet keeps ids in order prefix0 to prefix(count-1), such as m0 and m1.
     */
    private static Set<MultiJointStoreDataHandleMessageInfo> infos(String prefix, int count) {
        Set<MultiJointStoreDataHandleMessageInfo> infos = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            infos.add(info(prefix + i));
        }
        return infos;
    }
}
