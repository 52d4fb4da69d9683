/* Stand-in for the host platform (stubs/): in-memory message queues. */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Creates publishers onto in-memory queues; the host can read what was published. */
public class MQFactory {

    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, List<Object>> QUEUES = new HashMap<String, List<Object>>();

    public static MQFactory get() {
        return INSTANCE;
    }

    /** Returns a publisher that appends messages to the queue's list. */
    public MessagePublisher createSimplePublisher(String region, String queue) {
        final String key = keyOf(region, queue);
        return new MessagePublisher() {
            @Override
            public void publish(Object message) {
                synchronized (QUEUES) {
                    List<Object> list = QUEUES.get(key);
                    if (list == null) {
                        list = new ArrayList<Object>();
                        QUEUES.put(key, list);
                    }
                    list.add(message);
                }
            }

            @Override
            public void close() {
            }
        };
    }

    /** Host side: a copy of the messages published to the queue. */
    public static List<Object> getPublished(String region, String queue) {
        synchronized (QUEUES) {
            List<Object> list = QUEUES.get(keyOf(region, queue));
            return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
        }
    }

    /** Host side: empties all queues. */
    public static void clear() {
        synchronized (QUEUES) {
            QUEUES.clear();
        }
    }

    private static String keyOf(String region, String queue) {
        return region + "|" + queue;
    }
}
