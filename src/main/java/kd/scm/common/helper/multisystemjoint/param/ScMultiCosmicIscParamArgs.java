/*
 * Holds everything for a joint call routed through an integration source: the configured parameter
 * rows, a free-form custom map, the source type, number and full name, the execute service number,
 * a proxy user, and the standard call args that carry the request. Fields start null and are
 * filled by setters; the custom map can also grow one entry at a time.
 */
package kd.scm.common.helper.multisystemjoint.param;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Args for a call through the integration source: the source and service to run, the custom
 * values, and the standard call that carries it out.
 */
public class ScMultiCosmicIscParamArgs extends ScMultiParamArgs {

    private static final long serialVersionUID = 1L;

    /**
     * Configured parameter rows, each with paramname, paramtype and paramvalue.
     */
    private List<Map<String, String>> paramEntry;

    private Map<String, Object> customMap;

    private String iscSourceType;

    private String iscSourceNumber;

    private String iscExecuteServiceNumber;

    private String iscSourceFullName;

    private String proxyUser;

    /**
     * The standard call (cloud, app, service, method) used to reach the source.
     */
    private ScMultiCosmicStdParamArgs stdDelegate;

    public List<Map<String, String>> getParamEntry() {
        return paramEntry;
    }

    /**
     * Stored as given; each row holds paramname, paramtype and paramvalue as text, like the billno
     * row in the example config.
     */
    public void setParamEntry(List<Map<String, String>> paramEntry) {
        this.paramEntry = paramEntry;
    }

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    /**
     * Stores the map as given, so later putCustomMap calls write into the caller's map.
     */
    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }

    /**
     * Puts value under key in the custom map, creating the map first when there is none.
     */
    public void putCustomMap(String key, Object value) {
        // Creates a HashMap on first use, so null keys and values are accepted and a prior
        // setCustomMap(null) is undone by the next put.
        if (customMap == null) {
            customMap = new HashMap<String, Object>();
        }
        customMap.put(key, value);
    }

    public String getIscSourceType() {
        return iscSourceType;
    }

    public void setIscSourceType(String iscSourceType) {
        this.iscSourceType = iscSourceType;
    }

    public String getIscSourceNumber() {
        return iscSourceNumber;
    }

    public void setIscSourceNumber(String iscSourceNumber) {
        this.iscSourceNumber = iscSourceNumber;
    }

    public String getIscExecuteServiceNumber() {
        return iscExecuteServiceNumber;
    }

    public void setIscExecuteServiceNumber(String iscExecuteServiceNumber) {
        this.iscExecuteServiceNumber = iscExecuteServiceNumber;
    }

    public String getIscSourceFullName() {
        return iscSourceFullName;
    }

    public void setIscSourceFullName(String iscSourceFullName) {
        this.iscSourceFullName = iscSourceFullName;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public ScMultiCosmicStdParamArgs getStdDelegate() {
        return stdDelegate;
    }

    /**
     * Stored by reference; changes made to the delegate after setting are seen here.
     */
    public void setStdDelegate(ScMultiCosmicStdParamArgs stdDelegate) {
        this.stdDelegate = stdDelegate;
    }
}
