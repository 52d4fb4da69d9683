/* Stand-in for the host platform (stubs/): application cache interface. */
package kd.bos.entity.cache;

/** A key-value cache. */
public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
