/*
 * Checks that the license.modetype system property decides the platform kind, and that the two
 * checks always give opposite answers. The property is saved when the instance is made and
 * restored after each test, so other tests see the value they started with.
 */
package kd.scm.common.helper.platform;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class PlatFormEnvironmentHelperTest {

    private final String saved = System.getProperty("license.modetype");

    @After
    public void restore() {
        if (saved == null) {
            System.clearProperty("license.modetype");
        } else {
            System.setProperty("license.modetype", saved);
        }
    }

    /** Mode types 2 and 4 are the galaxy platform, any other mode (or none) the other kind. */
    @Test
    public void platformKindFollowsModeType() {
        // Each pair holds a mode and whether it should count as galaxy; null means the property is
        // cleared.
        String[][] cases = {{"2", "true"}, {"4", "true"}, {"1", "false"}, {"3", "false"}, {null, "false"}};
        for (String[] c : cases) {
            if (c[0] == null) {
                System.clearProperty("license.modetype");
            } else {
                System.setProperty("license.modetype", c[0]);
            }
            boolean galaxy = Boolean.parseBoolean(c[1]);
            // The mode is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], galaxy, PlatFormEnvironmentHelper.isXKGalaxyPlatForm());
            assertEquals(c[0], !galaxy, PlatFormEnvironmentHelper.isXHPlatForm());
        }
    }
}
