package kd.scm.common.helper.multisystemjoint.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.cache.AppCache;
import kd.bos.mq.MQFactory;
import kd.scm.common.helper.multisystemjoint.entity.MultiJointStoreDataHandleMessageInfo;

public class MultiJointFailTaskHelperTest {

    @Before
    public void setUp() {
        MQFactory.clear();
    }

    /** A small batch is published at once; a batch above ten from a pool thread. */
    @Test
    public void batchExecuteTaskPublishesEachFailId() throws Exception {
        MultiJointFailTaskHelper.batchExecuteTask(infos("m", 2));
        assertEquals(2, MQFactory.getPublished("scm", "multidatahandle_queue").size());
        MultiJointFailTaskHelper.batchExecuteTask(infos("n", 11));
        long deadline = System.currentTimeMillis() + 5000;
        while (MQFactory.getPublished("scm", "multidatahandle_queue").size() < 13 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(13, MQFactory.getPublished("scm", "multidatahandle_queue").size());
    }

    /** The fail id is tracked as running while its retry waits. */
    @Test
    public void executeTaskTracksFailId() {
        MultiJointFailTaskHelper.executeTask(infos("t", 1).iterator().next());
        Set<?> running = AppCache.get("multijointdatarunningthreadcount")
                .get(CacheKeyHelper.makeCacheKey("multijointdatarunningthreadcount"), HashSet.class);
        assertTrue(String.valueOf(running), running.contains("t0"));
    }

    private static Set<MultiJointStoreDataHandleMessageInfo> infos(String prefix, int count) {
        Set<MultiJointStoreDataHandleMessageInfo> infos = new LinkedHashSet<>();
        for (int i = 0; i < count; i++) {
            MultiJointStoreDataHandleMessageInfo info = new MultiJointStoreDataHandleMessageInfo();
            info.setScDataHandleFailId(prefix + i);
            infos.add(info);
        }
        return infos;
    }
}
