/*
 * Tests that an integration source type maps to the service and method that run it, and that an
 * unknown type maps to an empty map.
 */
package kd.scm.common.helper.multisystemjoint.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MultiIscSourceTypeServiceHelperTest {

    /** A source type names the service and method that run it. */
    @Test
    public void sourceTypeNamesServiceAndMethod() {
        // The expected map has exactly these two keys, so any extra entry fails the equality.
        Map<String, String> flow = new HashMap<>();
        flow.put("servicename", "IscFlowService");
        flow.put("methodname", "execute");
        assertEquals(flow, MultiIscSourceTypeServiceHelper.getMServiceDefine("isc_service_flow"));
    }

    /** An unknown source type maps to nothing. */
    @Test
    public void unknownSourceTypeIsEmpty() {
        // Calling isEmpty also requires the result for an unknown type to be non-null.
        assertTrue(MultiIscSourceTypeServiceHelper.getMServiceDefine("isc_unknown").isEmpty());
    }
}
