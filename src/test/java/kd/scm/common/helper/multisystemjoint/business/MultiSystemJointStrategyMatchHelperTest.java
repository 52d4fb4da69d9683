/*
 * Checks how strategy configs tie a bill entity to joint data channels, and how a channel's filter
 * formula selects bills, using the in-memory store that is cleared before each test. The first
 * test saves channels and bills before the strategies that point to them. It then reads the
 * strategy map, filters bills through that map's formula and asks whether each entity declares the
 * channel field. The second test reads each bill's own channel value through getDefaultStrategy.
 */
package kd.scm.common.helper.multisystemjoint.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class MultiSystemJointStrategyMatchHelperTest {

    private static final String BILL = "scm_jointbill";

    @Before
    public void setUp() {
        InMemoryStore.clear();
        // Declaring materialentry.jointdatachannelid on BILL is what makes
        // isContainJointDataChannelFiled answer true for it; scm_other is never declared, so it
        // answers false.
        EntityMetadataCache.declare(BILL, "billno", "billstatus", "materialentry.jointdatachannelid");
    }

    /** The entity's enabled strategies give each channel its formula, which accepts some bills. */
    @Test
    public void strategyFormulaPicksBills() {
        DynamicObject channel = BusinessDataServiceHelper.newDynamicObject("pbd_jointdatachannel");
        DynamicObject other = BusinessDataServiceHelper.newDynamicObject("pbd_jointdatachannel");
        DynamicObject audited = bill("C");
        DynamicObject saved = bill("A");
        // Saved first so each object has an id before the strategies refer to the channels and
        // before channel.getString("id") becomes a key of the expected map.
        SaveServiceHelper.save(new DynamicObject[]{channel, other, audited, saved});
        // Only the first strategy is both enabled and on BILL; the disabled one and the one on
        // scm_other check both filters, so the other channel must not appear.
        SaveServiceHelper.save(new DynamicObject[]{strategy(BILL, true, channel), strategy(BILL, false, other),
                strategy("scm_other", true, other)});

        Map<String, String> strategies = MultiSystemJointStrategyMatchHelper.getFilterStrategy(BILL);

        // Exactly one entry is expected: the channel id mapped to its formula text.
        assertEquals(Collections.singletonMap(channel.getString("id"), "billstatus == 'C'"), strategies);
        List<DynamicObject> bills = Arrays.asList(audited, saved);
        // Only audited has billstatus C, so the formula keeps just its id; the result is a list of
        // ids, not of bills.
        assertEquals(Collections.singletonList(audited.getLong("id")),
                MultiSystemJointStrategyMatchHelper.filterData(BILL, bills, strategies.values().iterator().next()));
        // A blank formula filters nothing, so both bill ids come back.
        assertEquals(2, MultiSystemJointStrategyMatchHelper.filterData(BILL, bills, " ").size());
        assertTrue(MultiSystemJointStrategyMatchHelper.isContainJointDataChannelFiled(BILL));
        assertFalse(MultiSystemJointStrategyMatchHelper.isContainJointDataChannelFiled("scm_other"));
    }

    /** A bill's own channel is read as text; a blank or missing one gives "". */
    @Test
    public void defaultStrategyGivesOwnChannelOrBlank() {
        DynamicObject set = bill("C");
        // The channel is stored as a Long; it must come back as the text "77".
        set.set("channel", 77L);
        DynamicObject blank = bill("C");
        blank.set("channel", "  ");
        DynamicObject none = bill("C");
        SaveServiceHelper.save(new DynamicObject[]{set, blank, none});

        Map<Long, String> channels = MultiSystemJointStrategyMatchHelper.getDefaultStrategy(
                Arrays.asList(set, blank, none), "id", "channel");

        // Values follow the input order: the blank channel gives "", and a channel that was never
        // set also gives "".
        assertEquals(Arrays.asList("77", "", ""), Arrays.asList(channels.values().toArray()));
        // Keys are the bills' values of the id field named by the second argument, in input order,
        // so the map keeps insertion order.
        assertEquals(Arrays.asList(set.getLong("id"), blank.getLong("id"), none.getLong("id")),
                Arrays.asList(channels.keySet().toArray()));
    }

    /**
     * Builds an unsaved BILL with only billstatus set; its id comes from the later save.
     */
    private static DynamicObject bill(String status) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL);
        bill.set("billstatus", status);
        return bill;
    }

    /**
     * Links a pbd_strategyconfig to an entity object whose id is the entity number, with the fixed
     * formula billstatus == 'C' and the given channel as its group.
     */
    private static DynamicObject strategy(String entityNumber, boolean enable, DynamicObject channel) {
        DynamicObject entity = BusinessDataServiceHelper.newDynamicObject("bos_entityobject");
        entity.set("id", entityNumber);
        DynamicObject strategy = BusinessDataServiceHelper.newDynamicObject("pbd_strategyconfig");
        strategy.set("entity", entity);
        strategy.set("enable", enable);
        strategy.set("filterformula_tag", "billstatus == 'C'");
        strategy.set("group", channel);
        return strategy;
    }
}
