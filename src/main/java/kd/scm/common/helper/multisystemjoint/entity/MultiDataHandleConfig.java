/*
 * Serializable holder for one data handling request. It carries the handle log id, app id, channel
 * id, entity and operation descriptions, the data as JSON, and the push handler class to use. It
 * only stores what its setters receive.
 */
package kd.scm.common.helper.multisystemjoint.entity;

import java.io.Serializable;

import kd.scm.common.helper.multisystemjoint.param.engine.AbstractMultiPushHandler;

public final class MultiDataHandleConfig implements Serializable {
    /**
     * Fixed so that serialized instances stay readable by this class as long as its fields remain
     * compatible.
     */
    private static final long serialVersionUID = -7257040257436900658L;

    private String scHandleLogId;
    private String bizAppId;
    private String jointChannelId;
    private String entityDesc;
    private String operateDesc;
    private String dataJson;
    /**
     * Stores the handler's class token, not an instance. Because the declared type is
     * Class<AbstractMultiPushHandler>, passing a subclass's class literal needs an unchecked cast.
     */
    private Class<AbstractMultiPushHandler> multiPushHandlerClass;

    public String getScHandleLogId() {
        return scHandleLogId;
    }

    public void setScHandleLogId(String scHandleLogId) {
        this.scHandleLogId = scHandleLogId;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getJointChannelId() {
        return jointChannelId;
    }

    public void setJointChannelId(String jointChannelId) {
        this.jointChannelId = jointChannelId;
    }

    public String getEntityDesc() {
        return entityDesc;
    }

    public void setEntityDesc(String entityDesc) {
        this.entityDesc = entityDesc;
    }

    public String getOperateDesc() {
        return operateDesc;
    }

    public void setOperateDesc(String operateDesc) {
        this.operateDesc = operateDesc;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public Class<AbstractMultiPushHandler> getMultiPushHandlerClass() {
        return multiPushHandlerClass;
    }

    public void setMultiPushHandlerClass(Class<AbstractMultiPushHandler> multiPushHandlerClass) {
        this.multiPushHandlerClass = multiPushHandlerClass;
    }
}
