/*
 * Serializable holder for a custom HTTP push. As a ScMultiParamArgs it also carries the log and
 * sync flags. The setters store values as given, with no checks.
 */
package kd.scm.common.helper.multisystemjoint.param;

import java.util.Map;

/**
 * Args for a custom HTTP push: the integration link number, the method and the values sent.
 */
public class ScMultiCustomHttpParamArgs extends ScMultiParamArgs {

    private static final long serialVersionUID = 1L;

    private String iscLinkNumber;

    private String method;

    /**
     * The map itself is held, not a copy, so later changes by the caller show in the args that get
     * pushed.
     */
    private Map<String, Object> customMap;

    public String getIscLinkNumber() {
        return iscLinkNumber;
    }

    public void setIscLinkNumber(String iscLinkNumber) {
        this.iscLinkNumber = iscLinkNumber;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String, Object> getCustomMap() {
        return customMap;
    }

    public void setCustomMap(Map<String, Object> customMap) {
        this.customMap = customMap;
    }
}
