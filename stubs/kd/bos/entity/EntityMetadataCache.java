/* Stand-in for the host platform (stubs/): entity metadata by number, declared once by the host. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    /**
     * An undeclared entity is a bare type with that name and only its id.
     */
    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, MainEntityType::new);
    }

    /**
     * Host side: declares an entity's fields ("field" on the header, "entry.field" on an entry).
     */
    public static MainEntityType declare(String number, String... fieldPaths) {
        MainEntityType type = new MainEntityType(number, fieldPaths);
        TYPES.put(number, type);
        return type;
    }
}
