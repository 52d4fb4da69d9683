/*
 * Tests the bill-relation tracking helpers against an in-memory store. setUp clears the store and
 * declares metadata for orders, receipts and inbound bills. It then saves one order with entry ids
 * 11, 12, 11, a receipt on entry 11, a returned receipt on entry 12 and an unrelated receipt on
 * 99. The private helpers save schemes, link nodes and conversion link records. Each test feeds
 * these into the tracking, key-resolution and scheme-reading helpers. Every test builds its own
 * schemes after setUp, because the store is emptied before each one.
 */
package kd.scm.common.helper.businesstracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.businesstracking.design.BillRelationDesignInfo;
import kd.scm.common.helper.businesstracking.design.BillRelationDesignLinkInfo;
import kd.scm.common.helper.businesstracking.domain.BillBotpRelationParam;
import kd.scm.common.helper.businesstracking.domain.BillLinkRelationParam;
import kd.scm.common.helper.businesstracking.runtime.SRMBusinessTrackingExecuteHelper;

public class BusinessTrackingTest {

    /**
     * LINK and BOTP are stored as the paramtypeclass of a definelink reference, and node() picks
     * the definelink id by comparing its argument with BOTP.
     */
    private static final String LINK = BillLinkRelationParam.class.getName();
    private static final String BOTP = BillBotpRelationParam.class.getName();
    /**
     * Conversion config naming the execute source and target entities and their entries;
     * fullKeysFromMetadataAndLinkNodes expects it to yield no field key.
     */
    private static final String BOTP_CFG = "{\"executeSourceEntity\":\"pur_receipt\",\"executeTargetEntity\":\"im_purinbill\","
            + "\"sourceEntry\":\"materialentry\",\"targetEntry\":\"billentry\"}";

    /**
     * Ids of the bills saved in setUp; they are fresh for every test because setUp runs before
     * each one.
     */
    private long order;
    private long receipt;
    private long returned;

    @Before
    public void setUp() {
        // Clearing first keeps bills, schemes and nodes from earlier tests out of the tracking
        // results.
        InMemoryStore.clear();
        // A dotted key declares the field under that entry, which is why getFullFiledKey later
        // turns poentryid into materialentry.poentryid.
        EntityMetadataCache.declare("pur_order", "billno", "materialentry.poentryid");
        EntityMetadataCache.declare("pur_receipt", "isreturn", "materialentry.poentryid");
        EntityMetadataCache.declare("im_purinbill", "billentry.srcbillid");
        // Entry id 11 appears twice, so the receipt on 11 must still be listed only once in the
        // results.
        order = save("pur_order", "billno", "PO1", "poentryid", 11L, 12L, 11L);
        receipt = save("pur_receipt", "isreturn", false, "poentryid", 11L);
        returned = save("pur_receipt", "isreturn", true, "poentryid", 12L);
        // This receipt shares no entry id with the order, so no tracking result may contain it.
        save("pur_receipt", "isreturn", false, "poentryid", 99L);
    }

    /**
     * Sets one header field, then adds one entry row per element of rows with entryField set to
     * it. The entry is billentry for im_purinbill and materialentry otherwise, matching the
     * metadata declared in setUp.
     */
    private static long save(String entity, String field, Object value, String entryField, Object... rows) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set(field, value);
        String entry = "im_purinbill".equals(entity) ? "billentry" : "materialentry";
        for (Object row : rows) {
            bill.getDynamicObjectCollection(entry).addNew().set(entryField, row);
        }
        SaveServiceHelper.save(new DynamicObject[] {bill});
        // The primary key is only read after the save has run.
        return (Long) bill.getPkValue();
    }

    private static DynamicObject ref(String entity, String id, String field, String value) {
        DynamicObject ref = BusinessDataServiceHelper.newDynamicObject(entity);
        ref.set("id", id);
        ref.set(field, value);
        return ref;
    }

    private static DynamicObject ent(String number) {
        return ref("bos_entityobject", number, "number", number);
    }

    /**
     * Builds a field-link config whose origin and target field keys both sit on materialentry.
     */
    private static String cfg(String origin, String target) {
        return "{\"originLinkFiledKey\":\"" + origin + "\",\"targetLinkFiledKey\":\"" + target
                + "\",\"sourceEntry\":\"materialentry\",\"targetEntry\":\"materialentry\"}";
    }

    /** Saves a scheme; each row is {source, target, definelink id, param class, config}. */
    private static String scheme(boolean enable, boolean entryDim, String[]... rows) {
        // Consecutive rows with the same source share one entryentity row. Each new source starts
        // a row whose seq is the new row count. For orderScheme this gives pur_order seq 1 and
        // pur_receipt seq 2.
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("pbd_executetracking");
        // The enable flag is stored as the string "1" or "0", not as a boolean.
        scheme.set("enable", enable ? "1" : "0");
        scheme.set("isentrydim", entryDim);
        DynamicObject row = null;
        for (String[] r : rows) {
            // Only the previous row is compared, so a source that comes back after a different one
            // gets a second entryentity row.
            if (row == null || !r[0].equals(row.getString("sourceentity.number"))) {
                row = scheme.getDynamicObjectCollection("entryentity").addNew();
                row.set("sourceentity", ent(r[0]));
                row.set("seq", scheme.getDynamicObjectCollection("entryentity").size());
            }
            DynamicObject target = row.getDynamicObjectCollection("targetentryentity").addNew();
            target.set("targetentity", ent(r[1]));
            target.set("definelink", ref("pbd_definelink", r[2], "paramtypeclass", r[3]));
            target.set("executelinkconfig", r[4]);
        }
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        return scheme.getString("id");
    }

    /**
     * Two steps: order to receipt by a poentryid field link, then receipt to inbound bill by
     * conversion.
     */
    private static String orderScheme() {
        return scheme(true, false, new String[] {"pur_order", "pur_receipt", "3DNB1TJBXL99", LINK, cfg("poentryid", "poentryid")},
                new String[] {"pur_receipt", "im_purinbill", "3DNB6+0FIY5L", BOTP, BOTP_CFG});
    }

    /**
     * The config is saved in the node's name field; the definelink id follows the param class.
     */
    private static String node(String source, String target, String paramClass, String config) {
        DynamicObject node = BusinessDataServiceHelper.newDynamicObject("pbd_linkbillnode");
        node.set("sourceentity", ent(source));
        node.set("targetentity", ent(target));
        node.set("definelink", ref("pbd_definelink", BOTP.equals(paramClass) ? "3DNB6+0FIY5L" : "3DNB1TJBXL99", "paramtypeclass", paramClass));
        node.set("name", config);
        SaveServiceHelper.save(new DynamicObject[] {node});
        return node.getString("id");
    }

    /**
     * Records that a receipt was converted to an inbound bill; the conversion step reads these
     * records.
     */
    private static void botpLink(long receiptId, long inbillId) {
        DynamicObject link = BusinessDataServiceHelper.newDynamicObject("botp_trackerlink");
        link.set("sourceentity", "pur_receipt");
        link.set("sourceid", receiptId);
        link.set("targetentity", "im_purinbill");
        link.set("targetid", inbillId);
        SaveServiceHelper.save(new DynamicObject[] {link});
    }

    /** An order reaches its receipts by entry id (returns left out) and the bills its receipts were converted to. */
    @Test
    public void trackerFollowsOrderByFieldLinkAndBotp() {
        // Bill 777 is never saved, yet the expected result lists it, so the conversion step takes
        // target ids from the link record alone.
        botpLink(receipt, 777L);
        String scheme = orderScheme();
        Map<String, Collection<Long>> result = SRMBusinessTrackerExecuteHelper.assembleTrackerList(scheme, "pur_order", order);
        // Expected order is receipts then bills; the returned receipt and the receipt on entry 99
        // are absent.
        assertEquals("{pur_receipt=[" + receipt + "], im_purinbill=[777]}", result.toString());
        // Tracking from a receipt with this scheme is expected to give an empty map.
        assertTrue(SRMBusinessTrackerExecuteHelper.assembleTrackerList(scheme, "pur_receipt", receipt).isEmpty());
    }

    /** Link nodes lead from the order to all receipts sharing its entry ids, then to the bills converted from them; rows without entities are skipped. */
    @Test
    public void trackingWalksLinkNodes() {
        // This inbound bill carries the receipt id in srcbillid and is linked to it by botpLink
        // below.
        long inbill = save("im_purinbill", "billno", "IN1", "srcbillid", receipt);
        botpLink(receipt, inbill);
        node("pur_order", "pur_receipt", LINK, cfg("poentryid", "poentryid"));
        node("pur_receipt", "im_purinbill", BOTP, BOTP_CFG);
        String scheme = orderScheme();
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(scheme, "pbd_executetracking");
        // Adds a source row with an empty target row, and below an empty target row under the
        // first source; both lack entities and must not change the result.
        saved.getDynamicObjectCollection("entryentity").addNew().getDynamicObjectCollection("targetentryentity").addNew();
        saved.getDynamicObjectCollection("entryentity").get(0).getDynamicObjectCollection("targetentryentity").addNew();
        SaveServiceHelper.save(new DynamicObject[] {saved});
        Map<String, Collection<Long>> result = SRMBusinessTrackingExecuteHelper.assembleTrackerList(scheme, "pur_order", order);
        // Through link nodes the returned receipt is listed too, ordered after the receipt, and
        // only the saved inbound bill appears.
        assertEquals("{pur_receipt=[" + receipt + ", " + returned + "], im_purinbill=[" + inbill + "]}", result.toString());
        try {
            // A negated order id matches no saved bill, and tracking from it must throw
            // KDException.
            SRMBusinessTrackingExecuteHelper.assembleTrackerList(orderScheme(), "pur_order", -order);
            fail();
        } catch (KDException expected) {
        }
    }

    /** A field on an entry gives entry.field, a header field or key its bare name; a BOTP node gives no key. */
    @Test
    public void fullKeysFromMetadataAndLinkNodes() {
        // The metadata comes from the declarations made in setUp.
        MainEntityType po = EntityMetadataCache.getDataEntityType("pur_order");
        assertEquals("materialentry.poentryid", SRMLinkBillNodeHelper.getFullFiledKey(po, "poentryid"));
        assertEquals("billno", SRMLinkBillNodeHelper.getFullFiledKey(po, "billno"));
        assertEquals("id", SRMLinkBillNodeHelper.getFullFiledKey(po, "id"));
        // Looking up id under materialentry returns the entry's own id property, whose parent is
        // that entry.
        assertEquals("materialentry", SRMLinkBillNodeHelper.getDataEntityProperty(po, "materialentry", "id").getParent().getName());
        String fieldNode = node("pur_order", "pur_receipt", LINK, cfg("poentryid", "poentryid"));
        String botpNode = node("pur_receipt", "im_purinbill", BOTP, BOTP_CFG);
        // A field-link node resolves its link key through the entity metadata to the
        // entry-qualified name.
        assertEquals("materialentry.poentryid", SRMLinkBillNodeHelper.getFullLinkFiledKey(SRMLinkBillNodeHelper.getLinkBillNode(fieldNode)));
        assertNull(SRMLinkBillNodeHelper.getFullLinkFiledKey(SRMLinkBillNodeHelper.getLinkBillNode(botpNode)));
    }

    /** An entry-dimension scheme gives entry keys; a disabled scheme is not read; rows give sequence by source. */
    @Test
    public void schemeDataEntryDimensionAndSequence() {
        // Both rows come from pur_order, so they share one entryentity row with seq 1; the field
        // link starts from the header field billno.
        String id = scheme(true, true, new String[] {"pur_order", "pur_receipt", "3DNB1TJBXL99", LINK, cfg("billno", "poentryid")},
                new String[] {"pur_order", "im_purinbill", "3DNB6+0FIY5L", BOTP, BOTP_CFG});
        // Loads the scheme by id; for a disabled scheme it is expected to return null.
        DynamicObject scheme = SRMBillRelationSchemeHelper.getBillRelationCache(id);
        Iterator<BillRelationDesignLinkInfo> links = SRMBillRelationSchemeHelper.assembleBillDesignSchemeData(scheme)
                .get("pur_order").iterator();
        BillRelationDesignLinkInfo field = links.next();
        // In an entry-dimension scheme the header field keeps its bare key, yet the entry number
        // is still materialentry.
        assertInfo(field.getSourceInfo(), "pur_order", "billno", "materialentry");
        assertInfo(field.getTargetInfo(), "pur_receipt", "materialentry.poentryid", "materialentry");
        assertEquals("3DNB1TJBXL99", field.getDefineLink());
        BillRelationDesignLinkInfo botp = links.next();
        // The conversion link's source is pur_receipt from BOTP_CFG, not the row's pur_order, with
        // entry id keys on both sides.
        assertInfo(botp.getSourceInfo(), "pur_receipt", "materialentry.id", "materialentry");
        assertInfo(botp.getTargetInfo(), "im_purinbill", "billentry.id", "billentry");
        // One source entity with sequence 1, as built by scheme() above.
        assertEquals("{pur_order=1}", SRMBillRelationSchemeHelper.getBillRelationGraphSet(scheme).toString());
        assertNull(SRMBillRelationSchemeHelper.getBillRelationCache(scheme(false, false)));
    }

    /**
     * Also requires isEntryDim, so it only fits infos from entry-dimension schemes.
     */
    private static void assertInfo(BillRelationDesignInfo info, String executeEntity, String fullKey, String entry) {
        assertEquals(executeEntity, info.getExecuteEntityNumber());
        assertEquals(fullKey, info.getFullFiledKey());
        assertEquals(entry, info.getEntryNumber());
        assertTrue(info.isEntryDim());
    }
}
