/*
 * Serializable holder naming a custom param plugin and the string config handed to it. It also
 * inherits the log and sync flags of ScMultiParamArgs.
 */
package kd.scm.common.helper.multisystemjoint.param;

import java.util.Map;

/**
 * Config of a custom param plugin: the plugin class name and its config values.
 */
public class ScMultiPluginParamArgs extends ScMultiParamArgs {

    private static final long serialVersionUID = 1L;

    /**
     * Class name of the plugin to create.
     */
    private String executePlugin;

    /**
     * Held as given, with no copy; null until it is set.
     */
    private Map<String, String> customConfigMap;

    public String getExecutePlugin() {
        return executePlugin;
    }

    public void setExecutePlugin(String executePlugin) {
        this.executePlugin = executePlugin;
    }

    public Map<String, String> getCustomConfigMap() {
        return customConfigMap;
    }

    public void setCustomConfigMap(Map<String, String> customConfigMap) {
        this.customConfigMap = customConfigMap;
    }
}
