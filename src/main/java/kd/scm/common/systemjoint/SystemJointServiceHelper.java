/*
 * Thin static wrappers over DispatchServiceHelper.invokeBizService that pass cloud, app, service
 * and method straight through. systemType is accepted by both but never used. The standard call
 * spreads the params array as the method's arguments. The integration call passes its four values
 * as the arguments, in the order declared.
 */
package kd.scm.common.systemjoint;

import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 系统对接微服务调用
 */
public final class SystemJointServiceHelper {

    /**
     * Calls the microservice's method with params as its arguments.
     */
    public static Object executeStdMService(String systemType, String cloudId, String appId, String serviceName,
                                            String methodName, Object[] params) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
    }

    /**
     * Calls the integration microservice's method with the execute service, the source, the custom
     * map and the proxy user as its arguments.
     */
    public static Object executeISCMService(String systemType, String cloudId, String appId, String serviceName,
                                            String methodName, String executeServiceNumber, String sourceFullName,
                                            Map<String, Object> customMap, String proxyUser) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName,
                executeServiceNumber, sourceFullName, customMap, proxyUser);
    }
}
