/*
 * Holds one channel scheme row: the entity and operation it reacts to, the service type and its
 * JSON config, the scene entity, and the log, transaction and sync flags. MultiDataChannelHelper
 * fills it from a channel's entryentity rows and sets the scheme name to the channel's name.
 */
package kd.scm.common.helper.multisystemjoint.entity;

import java.io.Serializable;

/**
 * One entry of an execute scheme: what to run for an entity and operation, and how.
 */
public class ScMultiExecuteSchemeEntryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Entity number of the bills the entry runs for, such as "pur_order".
     */
    private String executeEntityNumber;

    private String operateKey;

    /**
     * The service kind as stored on the row, such as "cosmic".
     */
    private String serviceType;

    /**
     * The execute service config as JSON text.
     */
    private String executeServiceConfig;

    private String sceneEntityNumber;

    /**
     * Holds the channel's name, not a name of its own, when built from a channel.
     */
    private String executeSchemeName;

    /**
     * The log, transaction and sync flags all default to false until set.
     */
    private boolean log;

    private boolean tx;

    private boolean issync;

    public String getExecuteEntityNumber() {
        return executeEntityNumber;
    }

    public void setExecuteEntityNumber(String executeEntityNumber) {
        this.executeEntityNumber = executeEntityNumber;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getExecuteServiceConfig() {
        return executeServiceConfig;
    }

    public void setExecuteServiceConfig(String executeServiceConfig) {
        this.executeServiceConfig = executeServiceConfig;
    }

    public String getSceneEntityNumber() {
        return sceneEntityNumber;
    }

    public void setSceneEntityNumber(String sceneEntityNumber) {
        this.sceneEntityNumber = sceneEntityNumber;
    }

    public String getExecuteSchemeName() {
        return executeSchemeName;
    }

    public void setExecuteSchemeName(String executeSchemeName) {
        this.executeSchemeName = executeSchemeName;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    public boolean isTX() {
        return tx;
    }

    public void setTX(boolean tx) {
        this.tx = tx;
    }

    public boolean isIssync() {
        return issync;
    }

    public void setIssync(boolean issync) {
        this.issync = issync;
    }
}
