/*
 * Carries the settings shared by every multi-system push argument type: a service type, the
 * argument and push handler class references, and three flags for new transaction, logging and
 * synchronous execution, each true until set. The param services in this document overwrite the
 * three flags from the scheme entry, and the push handlers read isIsnewTx to decide whether to run
 * inside TX.required.
 */
package kd.scm.common.helper.multisystemjoint.param;

import java.io.Serializable;

import kd.scm.common.helper.multisystemjoint.param.engine.AbstractMultiPushHandler;

public abstract class ScMultiParamArgs implements Serializable {

    private static final long serialVersionUID = -5660573259679752421L;
    protected String serviceType;
    protected Class<ScMultiParamArgs> multiParamArgsClass;
    protected Class<AbstractMultiPushHandler> multiPushHandlerClass;
    /**
     * 是否开启新的事务
     **/
    private boolean isnewTx = true;

    /**
     * 是否记录日志
     */
    private boolean isLog = true;

    /**
     * Synchronous-execution flag, true by default; the param services copy it from the scheme
     * entry's isIssync.
     */
    private boolean issync = true;

    public boolean isLog() {
        return isLog;
    }

    public void setLog(boolean log) {
        isLog = log;
    }

    public boolean isIsnewTx() {
        return isnewTx;
    }

    public void setIsnewTx(boolean isnewTx) {
        this.isnewTx = isnewTx;
    }

    public boolean isIssync() {
        return issync;
    }

    public void setIssync(boolean issync) {
        this.issync = issync;
    }

    public final String getServiceType() {
        return serviceType;
    }

    public final void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public final Class<ScMultiParamArgs> getMultiParamArgsClass() {
        return multiParamArgsClass;
    }

    public final void setMultiParamArgsClass(Class<ScMultiParamArgs> multiParamArgsClass) {
        this.multiParamArgsClass = multiParamArgsClass;
    }

    public final Class<AbstractMultiPushHandler> getMultiPushHandlerClass() {
        return multiPushHandlerClass;
    }

    public final void setMultiPushHandlerClass(Class<AbstractMultiPushHandler> multiPushHandlerClass) {
        this.multiPushHandlerClass = multiPushHandlerClass;
    }
}
