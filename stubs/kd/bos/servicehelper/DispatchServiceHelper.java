/* Stand-in for the host platform (stubs/): calls services the host registered, by reflection. */
package kd.bos.servicehelper;

import com.google.common.primitives.Primitives;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/** Dispatches calls to registered business services. */
public final class DispatchServiceHelper {

    private static final ConcurrentMap<String, Object> SERVICES = new ConcurrentHashMap<String, Object>();

    private DispatchServiceHelper() {
    }

    /** Calls the public method methodName on the registered service with params. */
    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        String key = keyOf(cloudId, appId, serviceName);
        // A call reaches a service only if the host registered an object for it in this process;
        // the platform instead calls the named application's service, which may run on another
        // server.
        Object service = SERVICES.get(key);
        if (service == null) {
            throw new KDException(new ErrorCode("service.notfound", "Service not registered: " + key));
        }
        Method method = findMethod(service.getClass(), methodName, args);
        if (method == null) {
            throw new KDException(new ErrorCode("method.notfound",
                    "No fitting method " + methodName + " on service " + key));
        }
        try {
            return (T) method.invoke(service, args);
        } catch (IllegalAccessException e) {
            throw new KDException(new ErrorCode("method.inaccessible",
                    "Cannot call method " + methodName + " on service " + key), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new KDException(new ErrorCode("service.failed",
                    "Method " + methodName + " on service " + key + " failed"), cause);
        }
    }

    /** Host side: registers the object that serves (cloudId, appId, serviceName). */
    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(keyOf(cloudId, appId, serviceName), service);
    }

    /** Host side: removes all registered services. */
    public static void clear() {
        SERVICES.clear();
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
                return m;
            }
        }
        return null;
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object a = args[i];
            if (a == null) {
                if (t.isPrimitive()) {
                    return false;
                }
            } else if (!Primitives.wrap(t).isInstance(a)) {
                return false;
            }
        }
        return true;
    }

    private static String keyOf(String cloudId, String appId, String serviceName) {
        return cloudId + "/" + appId + "/" + serviceName;
    }
}
