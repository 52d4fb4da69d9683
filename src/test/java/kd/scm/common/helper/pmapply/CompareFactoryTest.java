/*
 * Checks how the pm apply status update sends one status per group of request ids to
 * updateApplyStatus on the PmService registered under scmc/pm. Bills saved to the in-memory store
 * beforehand are the other compare or inquiry bills that the update looks up. run then builds an
 * audited compare bill X carrying the given prbillid values and executes the operation with target
 * status D. PmService keeps the last set of ids for each status in sorted maps, so the asserted
 * text is stable.
 */
package kd.scm.common.helper.pmapply;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CompareFactoryTest {

    public static class PmService {
        /**
         * TreeMap and TreeSet fix the toString order, e.g. {A=[1], B=[2], D=[3]}; a second call
         * for the same status replaces the first.
         */
        final Map<String, TreeSet<String>> sent = new TreeMap<>();
        boolean fail;

        public void updateApplyStatus(Map<String, Object> args) {
            TreeSet<String> ids = new TreeSet<>();
            // Ids are turned into text so that Long ids and others compare alike.
            for (Object id : (Iterable<?>) args.get("ids")) {
                ids.add(String.valueOf(id));
            }
            sent.put((String) args.get("status"), ids);
            // The call is recorded before throwing, so a failing call still shows what it was
            // sent.
            if (fail) {
                throw new IllegalStateException("down");
            }
        }
    }

    private final PmService service = new PmService();

    @Before
    public void setUp() {
        InMemoryStore.clear();
        DispatchServiceHelper.clear();
        DispatchServiceHelper.register("scmc", "pm", "PmSupColService", service);
    }

    /**
     * Compare bills keep their number in inquiryno and other bills in billno; each prbillid
     * becomes one materialentry row.
     */
    private static DynamicObject bill(String entity, String statusKey, String status, String no, Object... prIds) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entity);
        bill.set(statusKey, status);
        bill.set("sou_compare".equals(entity) ? "inquiryno" : "billno", no);
        for (Object id : prIds) {
            bill.getDynamicObjectCollection("materialentry").addNew().set("prbillid", id);
        }
        return bill;
    }

    private static void save(DynamicObject... bills) {
        SaveServiceHelper.save(bills);
    }

    private void run(String op, Object... prIds) {
        DynamicObject compare = bill("sou_compare", "billstatus", "C", "X", prIds);
        // X is the bill being operated on; the bills already in the store decide how its ids are
        // grouped.
        new CompareFactory().create("sou_compare", op, "D", new DynamicObject[] {compare}).execute();
    }

    private void assertSent(String expected) {
        assertEquals(expected, service.sent.toString());
    }

    /** Unaudit: doing compare gives A (winning over done), done gives B, the rest the target; non-numeric ids dropped. */
    @Test
    public void unauditSendsStatusByOtherCompareBills() {
        // Id 1 sits on both a saved compare bill in B and one in C, and id 2 only on the one in C;
        // per the expected text, B counts as doing and C as done, and doing wins.
        save(bill("sou_compare", "billstatus", "B", "Q1", 1L), bill("sou_compare", "billstatus", "C", "Q1", 1L, 2L));
        run("unaudit", 1L, 2L, 3L, "abc");
        // 1 is on a doing bill, so it gets A; 2 is only on a done bill, so it gets B; 3 is on no
        // other bill, so it gets the target D; "abc" is not numeric and is dropped.
        assertSent("{A=[1], B=[2], D=[3]}");
    }

    /** Audit leaves out ids with an inquiry neither named by a done compare nor in bizstatus E. */
    @Test
    public void auditDropsIdsOfOpenInquiries() {
        // INQ1 has a done compare in C and INQ3 only one in A; the inquiries INQ1 and INQ3 are in
        // bizstatus A, and INQ2 is in E.
        save(bill("sou_compare", "billstatus", "C", "INQ1", 1L), bill("sou_compare", "billstatus", "A", "INQ3", 3L));
        save(bill("sou_inquiry", "bizstatus", "A", "INQ1", 1L), bill("sou_inquiry", "bizstatus", "E", "INQ2", 2L),
                bill("sou_inquiry", "bizstatus", "A", "INQ3", 3L));
        run("audit", 1L, 2L, 3L, 4L);
        // 1 is kept because its inquiry is named by a done compare, 2 because its inquiry is in E,
        // and 4 because it has no inquiry; 3 is dropped.
        assertSent("{D=[1, 2, 4]}");
    }

    /** Other operations send the target status to every id, whatever the compare bills say. */
    @Test
    public void otherOperationSendsTargetToAll() {
        // These bills would split the ids under unaudit, but submit ignores them.
        save(bill("sou_compare", "billstatus", "A", "Q1", 1L), bill("sou_compare", "billstatus", "C", "Q1", 2L));
        run("submit", 1L, 2L);
        assertSent("{D=[1, 2]}");
    }

    /** A status key inside a longer field name already selected is still selected and read. */
    @Test
    public void statusKeyInsideLongerFieldIsSelected() {
        // status is contained in billstatus; the shorter key must still be added to the select
        // list and read.
        save(bill("pm_bill", "billstatus", "A", "Q1", 1L), bill("pm_bill", "status", "C", "Q2", 2L));
        AbstractPmApplyStatusUpdate update = new AbstractPmApplyStatusUpdate() {
        };
        update.SetEntryEntityKey("materialentry");
        update.SetCoreBillKey("prbillid");
        update.SetDoingStatusKey("billstatus");
        update.addDoingStatus(Collections.singleton("A"));
        update.SetHaveDoneStatusKey("status");
        update.addDoneStatus(Collections.singleton("C"));
        // The select list holds only prbillid, so the update itself must add both status keys.
        update.SetSelectPro(new String[] {"materialentry.prbillid prbillid"});
        update.SetMethodName("updateApplyStatus");
        update.SetEntityKey("pm_bill");
        update.SetOperaKey("unaudit");
        update.SetTargetStatus("D");
        update.SetData(new DynamicObject[] {bill("pm_bill", "billstatus", "C", "X", 1L, 2L, 3L)});
        update.execute();
        // Same grouping as the compare case: a pm_bill in A (doing) sends A, and one in C (done)
        // sends B.
        assertSent("{A=[1], B=[2], D=[3]}");
    }

    /** A failing service call does not stop the later status groups. */
    @Test
    public void failingCallDoesNotStopLaterGroups() {
        // Every call throws, yet all three groups are recorded, so the calls for later groups
        // still run after one fails.
        service.fail = true;
        save(bill("sou_compare", "billstatus", "A", "Q1", 1L), bill("sou_compare", "billstatus", "C", "Q1", 2L));
        run("terminate", 1L, 2L, 3L);
        assertSent("{A=[1], B=[2], D=[3]}");
    }
}
