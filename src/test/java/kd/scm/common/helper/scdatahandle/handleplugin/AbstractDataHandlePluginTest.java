/*
 * Checks AbstractDataHandlePlugin through an empty subclass, using JSON configs whose "@type" key
 * names the nested OrderArgs class. The first test passes setContext a map of configs keyed by id,
 * then confirms that the plugin kept the id, the proxy and the args parsed from that id's entry
 * alone. The second test calls initializeHandleConfig three times on one plugin, so each assertion
 * depends on the info left by the call before it.
 */
package kd.scm.common.helper.scdatahandle.handleplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.scm.common.helper.scdatahandle.args.ScDataHandleArgs;
import kd.scm.common.helper.scdatahandle.args.ScHandleParamProxy;
import kd.scm.common.helper.scdatahandle.entity.ScDataHandleInfo;

public class AbstractDataHandlePluginTest {

    /**
     * Every config built by args names this class, so the plugin is expected to report it as the
     * args class.
     */
    public static class OrderArgs extends ScDataHandleArgs {
        @Override
        public void setDataServiceId(String dataServiceId) {
            this.dataServiceId = dataServiceId;
        }

        @Override
        public void setDataStoreHandlerClass(String dataStoreHandlerClass) {
            this.dataStoreHandlerClass = dataStoreHandlerClass;
        }
    }

    /**
     * Empty subclass, so the tests run the abstract class's own setContext and
     * initializeHandleConfig.
     */
    static class Plugin extends AbstractDataHandlePlugin {
    }

    private static String args(String entity) {
        return "{\"@type\":\"" + OrderArgs.class.getName() + "\",\"entity\":\"" + entity
                + "\",\"dataServiceId\":\"svc\"}";
    }

    /** setContext keeps the proxy and parses the config stored under the plugin's config id. */
    @Test
    public void setContextReadsConfigOfItsId() {
        Map<String, Object> configs = new HashMap<>();
        configs.put("c1", args("pur_order"));
        // A second config with another entity, so reading pur_order proves the plugin picked the
        // entry keyed by c1.
        configs.put("c2", args("pur_receipt"));
        ScHandleParamProxy proxy = new ScHandleParamProxy();
        Plugin plugin = new Plugin();
        plugin.setContext("c1", configs, proxy);
        assertEquals("c1", plugin.getScDataConfigId());
        assertSame(proxy, plugin.getScHandleParamProxy());
        assertEquals("pur_order", plugin.getScDataHandleArgs().getEntity());
        assertEquals("svc", plugin.getScDataHandleArgs().getDataServiceId());
        assertEquals(OrderArgs.class, plugin.getScDataHandleArgsClass());
    }

    /** A bad handle config gives an empty info instead of throwing; a blank one keeps the current info. */
    @Test
    public void badHandleConfigGivesEmptyInfo() {
        Plugin plugin = new Plugin();
        plugin.initializeHandleConfig("{}");
        ScDataHandleInfo parsed = plugin.getScDataHandleInfo();
        assertNotNull(parsed);
        plugin.initializeHandleConfig("");
        // This checks for the same instance, not just an equal one, so blank input must leave the
        // field untouched.
        assertSame(parsed, plugin.getScDataHandleInfo());
        plugin.initializeHandleConfig("{bad");
        assertNotNull(plugin.getScDataHandleInfo());
        // The unparsable text must put a new object in place of the previous info rather than keep
        // it.
        assertNotSame(parsed, plugin.getScDataHandleInfo());
    }
}
