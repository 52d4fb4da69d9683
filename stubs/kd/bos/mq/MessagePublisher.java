/* Stand-in for the host platform (stubs/): message queue publisher. */
package kd.bos.mq;

/** Publishes messages to a queue. */
public interface MessagePublisher {

    void publish(Object message);

    void close();
}
