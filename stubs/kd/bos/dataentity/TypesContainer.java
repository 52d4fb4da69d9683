/* Stand-in for the host platform (stubs/): class lookup and instance creation by class name. */
package kd.bos.dataentity;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/** Resolves classes by name and creates instances of them. */
public final class TypesContainer {

    private static final ConcurrentMap<String, Class<?>> TYPES = new ConcurrentHashMap<String, Class<?>>();
    private static final ConcurrentMap<String, Object> SINGLETONS = new ConcurrentHashMap<String, Object>();

    private TypesContainer() {
    }

    /** Returns the class of that name (cached). */
    public static Class<?> getOrRegister(String className) {
        Class<?> type = TYPES.get(className);
        if (type == null) {
            try {
                type = Class.forName(className);
            } catch (ClassNotFoundException | LinkageError e) {
                throw new IllegalArgumentException("Cannot load class " + className, e);
            }
            TYPES.putIfAbsent(className, type);
        }
        return type;
    }

    /** Returns the one cached instance of that class. */
    public static Object getOrRegisterSingletonInstance(String className) {
        Object instance = SINGLETONS.get(className);
        if (instance == null) {
            Object fresh = newInstance(className);
            instance = SINGLETONS.putIfAbsent(className, fresh);
            if (instance == null) {
                instance = fresh;
            }
        }
        return instance;
    }

    /** Returns a new instance of that class. */
    @SuppressWarnings("unchecked")
    public static <T> T createInstance(String className) {
        return (T) newInstance(className);
    }

    private static Object newInstance(String className) {
        Class<?> type = getOrRegister(className);
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create instance of " + className, e);
        }
    }
}
