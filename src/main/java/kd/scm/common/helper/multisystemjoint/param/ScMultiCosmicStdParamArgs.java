/*
 * Serializable holder for a standard microservice call. The four strings line up with the cloudId,
 * appId, serviceName and methodName arguments of SystemJointServiceHelper.executeStdMService.
 * paramEntry and paramMap carry the inputs. As a ScMultiParamArgs it also carries the log and sync
 * flags that AbstractMultiPushHandler.execute reads. Every setter stores its value as given, with
 * no checks or copies, so any field stays null until it is set and a caller's later change to a
 * list or map shows here.
 */
package kd.scm.common.helper.multisystemjoint.param;

import java.util.List;
import java.util.Map;

import kd.scm.common.helper.multisystemjoint.constant.MServiceParamType;

/**
 * Args for a standard microservice call: the target service and method, the configured
 * parameter rows and the parameter values.
 */
public class ScMultiCosmicStdParamArgs extends ScMultiParamArgs {

    /**
     * Fixed serial version, so serialized args stay readable as long as the fields keep their
     * shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * First value passed to the dispatch, ahead of appId, serviceName and methodName.
     */
    private String cloudId;

    private String appId;

    private String serviceName;

    private String methodName;

    /**
     * Nothing in this class checks it against the rows in paramEntry, so the two can disagree.
     */
    private MServiceParamType paramType;

    /**
     * Configured parameter rows, each with paramname, paramtype and paramvalue.
     */
    private List<Map<String, String>> paramEntry;

    /**
     * Parameter values by name.
     */
    private Map<String, Object> paramMap;

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public MServiceParamType getParamType() {
        return paramType;
    }

    public void setParamType(MServiceParamType paramType) {
        this.paramType = paramType;
    }

    public List<Map<String, String>> getParamEntry() {
        return paramEntry;
    }

    public void setParamEntry(List<Map<String, String>> paramEntry) {
        this.paramEntry = paramEntry;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
