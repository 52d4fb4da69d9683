/*
 * Checks the retry task helper that publishes failed data handle records to the scm
 * scdatahandle_queue through MQFactory. The queue is cleared before each test, so published counts
 * start at zero. batchExecuteTask publishes one message per info, from a pool thread when there
 * are more than ten. executeTask holds a distributed lock on the record id and republishes later
 * from a pool thread while the record is still in state fail.
 */
package kd.scm.common.helper.scdatahandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.mq.MQFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.scdatahandle.args.ScStoreDataHandleMessageInfo;

public class ScDataHandleTaskHelperTest {

    @Before
    public void setUp() {
        MQFactory.clear();
    }

    /** A small batch is published at once; a batch above ten from a pool thread. */
    @Test
    public void batchExecuteTaskPublishesEachFailId() throws Exception {
        ScDataHandleTaskHelper.batchExecuteTask(infos("s", 2));
        // Two is not above ten, so both messages are published before the call returns.
        assertEquals(2, MQFactory.getPublished("scm", "scdatahandle_queue").size());
        ScDataHandleTaskHelper.batchExecuteTask(infos("l", 11));
        // The eleven go through a pool thread, so the test polls until 2 + 11 = 13 messages appear
        // or five seconds pass.
        assertEquals(13, awaitPublished(13, 5000).size());
    }

    /** A record still failed is republished after the first wait; the record's lock is held meanwhile. */
    @Test
    public void executeTaskRepublishesFailedRecord() throws Exception {
        DynamicObject fail = BusinessDataServiceHelper.newDynamicObject("pbd_scdatahandlefail");
        fail.set("state", "fail");
        SaveServiceHelper.save(new DynamicObject[]{fail});
        ScStoreDataHandleMessageInfo info = new ScStoreDataHandleMessageInfo();
        info.setScDataHandleFailId(fail.getString("id"));

        ScDataHandleTaskHelper.executeTask(info);

        DLock lock = DLock.create(info.getScDataHandleFailId());
        // A new lock on the same id cannot be taken at once, so executeTask holds it while it
        // waits.
        assertFalse(lock.tryLock(0));
        // Nothing is published right away; the first republish comes only after a wait.
        assertTrue(MQFactory.getPublished("scm", "scdatahandle_queue").isEmpty());
        // Polls for up to 12.5 seconds for the first republish.
        List<Object> published = awaitPublished(1, 12500);
        // Setting the record to success lets the retries end instead of republishing again.
        fail.set("state", "success");
        SaveServiceHelper.save(new DynamicObject[]{fail});
        assertEquals(1, published.size());
        assertEquals(info.getScDataHandleFailId(), ((ScStoreDataHandleMessageInfo) published.get(0)).getScDataHandleFailId());
    }

    /** Retries of a record that is not found end, and release the record's lock. */
    @Test
    public void missingRecordEndsItsRetries() throws Exception {
        ScStoreDataHandleMessageInfo info = new ScStoreDataHandleMessageInfo();
        // No record has this id.
        info.setScDataHandleFailId("lost");
        ScDataHandleTaskHelper.executeTask(info);
        DLock lock = DLock.create("lost");
        boolean released = lock.tryLock(0);
        // Pool threads named scm-common-threadpool are interrupted to cut any wait short, so the
        // lock should be released within ten seconds once the retries end.
        for (long deadline = System.currentTimeMillis() + 10000; !released && System.currentTimeMillis() < deadline; ) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("scm-common-threadpool")) {
                    thread.interrupt();
                }
            }
            Thread.sleep(50);
            released = lock.tryLock(0);
        }
        assertTrue(released);
        // Releases the lock this test took so it is not left held.
        lock.unlock();
    }

    /**
     * Polls every 20 ms until the queue holds count messages or the time runs out, then returns
     * whatever was published.
     */
    private static List<Object> awaitPublished(int count, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (MQFactory.getPublished("scm", "scdatahandle_queue").size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        return MQFactory.getPublished("scm", "scdatahandle_queue");
    }

    private static Set<ScStoreDataHandleMessageInfo> infos(String prefix, int count) {
        Set<ScStoreDataHandleMessageInfo> infos = new LinkedHashSet<>();
        // Ids are the prefix plus the index, e.g. s0 and s1, so the two batches never share an id;
        // LinkedHashSet keeps insertion order.
        for (int i = 0; i < count; i++) {
            ScStoreDataHandleMessageInfo info = new ScStoreDataHandleMessageInfo();
            info.setScDataHandleFailId(prefix + i);
            infos.add(info);
        }
        return infos;
    }
}
