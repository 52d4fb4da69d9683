/*
 * Checks the row-reading side of AbstractCustomParamPlugin. getDynamicObjects loads bills by id
 * with the plugin's property list and, when group keys are set, folds rows that share the same
 * group values into one. initEntityInfoVar must run before getDynamicObjects so the plugin knows
 * which entity to read. A second test shows that the ISC plugin assembles no args.
 */
package kd.scm.common.helper.multisystemjoint.param.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.engine.MultiCustomPluginParamService;

public class AbstractCustomParamPluginTest {

    private static final String BILL = "scm_jointbill";

    /**
     * Reads the entry's channel field under the alias channel; assembleJointParam is not used by
     * these tests, so it gives null.
     */
    static class ChannelPlugin extends AbstractCustomParamPlugin {
        @Override
        protected Collection<String> getProperty() {
            // The field path comes first and then the alias, so rows expose the value as channel.
            return Collections.singleton("materialentry.jointdatachannelid channel");
        }

        @Override
        protected ScMultiParamArgs assembleJointParam(List<DynamicObject> bills) {
            return null;
        }
    }

    @Before
    public void setUp() {
        InMemoryStore.clear();
        // Declares the entry field so the path given in getProperty can be read.
        EntityMetadataCache.declare(BILL, "billno", "number", "materialentry.jointdatachannelid");
    }

    /** Plain gives a row per entry row in id order; grouped gives one row per distinct group value and keeps the number key. */
    @Test
    public void getDynamicObjectsPlainAndGrouped() {
        // second is built first, with channels 9, 9 and 8: a duplicate that plain reading keeps
        // and grouping folds.
        DynamicObject second = bill("PO-2", "9", "9", "8");
        DynamicObject first = bill("PO-1", "7");
        SaveServiceHelper.save(new DynamicObject[]{first, second});
        // The ids are given in reverse save order, yet the expected lists start with PO-1, so rows
        // come back in id order, not in the order of the array.
        Long[] ids = {second.getLong("id"), first.getLong("id")};
        AbstractCustomParamPlugin plain = new ChannelPlugin();
        // Groups on the channel alias and names number as the key that grouped rows keep for the
        // bill number.
        AbstractCustomParamPlugin grouped = new ChannelPlugin() {
            @Override
            protected Set<String> getGroupKeys() {
                return new HashSet<>(Collections.singleton("channel"));
            }

            @Override
            public String getNumberKey() {
                return "number";
            }
        };
        plain.initEntityInfoVar(BILL, BILL);
        grouped.initEntityInfoVar(BILL, BILL);
        // One row per entry row: PO-2's two entries with channel 9 stay separate.
        assertEquals(Arrays.asList("PO-1:7", "PO-2:9", "PO-2:9", "PO-2:8"), rows(plain.getDynamicObjects(ids), "billno"));
        // Rows are read through number, the key the grouped plugin keeps; PO-2's two rows with
        // channel 9 become one.
        assertEquals(Arrays.asList("PO-1:7", "PO-2:9", "PO-2:8"), rows(grouped.getDynamicObjects(ids), "number"));
    }

    /** The ISC plugin gives no args, so its scheme entry pushes nothing. */
    @Test
    public void iscPluginAssemblesNoArgs() throws Exception {
        // Only the scene entity and the config are set, which is enough to build the service.
        ScMultiExecuteSchemeEntryInfo entry = new ScMultiExecuteSchemeEntryInfo();
        entry.setSceneEntityNumber(BILL);
        entry.setExecuteServiceConfig("{'executePlugin':'" + MultiISCCustomParamPlugin.class.getName()
                + "','customConfigMap':{}}");
        MultiCustomPluginParamService service = new MultiCustomPluginParamService(BILL, entry);
        // The ISC plugin returns null args and the service has no push handler for them, so
        // nothing would be pushed.
        assertNull(service.assembleMultiParamArgs(Collections.singletonList(bill("PO-1", "7"))));
        assertNull(service.getMultiPushDataHandler());
    }

    /**
     * Sets billno and number to the same text and adds one materialentry row per channel, in the
     * order given.
     */
    private static DynamicObject bill(String billno, String... channels) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("billno", billno);
        bill.set("number", billno);
        for (String channel : channels) {
            bill.getDynamicObjectCollection("materialentry").addNew().set("jointdatachannelid", channel);
        }
        return bill;
    }

    /**
     * Turns each row into key:channel text so rows compare as strings; numberKey chooses the field
     * that names the bill.
     */
    private static List<String> rows(List<DynamicObject> rows, String numberKey) {
        String[] out = new String[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rows.get(i).getString(numberKey) + ":" + rows.get(i).getString("channel");
        }
        return Arrays.asList(out);
    }
}
