/*
 * JUnit tests for ApiAccessor, run against InMemoryStore and the DispatchServiceHelper registry.
 * setUp clears both and registers one Isc instance under four ISC service names, so every
 * dispatched call lands on that instance and callService calls are counted. Helpers build sources,
 * API configs, sets and mock rows. logStatuses polls the pbd_apilog records, since log rows may
 * appear after a call returns. Each test then checks what ApiAccessor sent, returned, logged or
 * threw.
 */
package kd.scm.common.helper.apiconnector.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.helper.apiconnector.IApiHandleProcessor;

public class ApiAccessorTest {

    /**
     * Class named in each set row of invokeGroupByType; it adds nothing to IApiHandleProcessor.
     */
    public static class Handler implements IApiHandleProcessor {
    }

    /**
     * Bean for the typed call. The asserts expect the echoed string default 1 for qty to come back
     * as Integer 1.
     */
    public static class Item {
        private String sku;
        private Integer qty;

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public Integer getQty() {
            return qty;
        }

        public void setQty(Integer qty) {
            this.qty = qty;
        }
    }

    /**
     * Serves all four registered ISC service names; the registry reaches its methods by name. Its
     * answers echo the call back, so tests can see which source, service and params were used.
     */
    public static class Isc {
        /**
         * Counts only callService calls; callServiceX and invoke do not change it.
         */
        int calls;
        /**
         * How many coming callService calls fail with a token-expired message.
         */
        int tokenFailures;
        /**
         * Started flows as {number, inputs, retries}; a flow's id is its 1-based position in this
         * list.
         */
        final List<Object[]> flows = new ArrayList<>();
        /**
         * Trigger runs keyed by execution number, each holding the params it got.
         */
        final Map<String, Map<String, Object>> copies = new HashMap<>();

        public Map<String, Object> callService(String ds, String svc, Map<String, Object> p, Object x) {
            calls++;
            // An err key fails the call with its value as the message, before tokenFailures is
            // touched.
            if (p.containsKey("err")) {
                throw new IllegalStateException(String.valueOf(p.get("err")));
            }
            // Post-decrement, and it keeps going below zero. Example: with 1, the first call sees
            // 1 and fails and the next sees 0 and answers; setting the field again restarts the
            // count.
            if (tokenFailures-- > 0) {
                throw new IllegalStateException("Access Token expired for " + ds);
            }
            return answer(ds, svc, p);
        }

        /**
         * Answers as the real source, so resultCode shows which source the accessor passed on.
         */
        public Map<String, Object> callServiceX(String ds, String real, String svc, Map<String, Object> p, Object x) {
            return answer(real, svc, p);
        }

        /**
         * Web API answers always report web as resultCode.
         */
        public Map<String, Object> invoke(String svc, Map<String, Object> p) {
            return answer("web", svc, p);
        }

        /**
         * Builds the reply the accessor reads: success true, the source as resultCode, the service
         * name as resultMessage, and a copy of the params as result.
         */
        Map<String, Object> answer(String ds, String svc, Map<String, Object> p) {
            Map<String, Object> r = new HashMap<>();
            r.put("success", Boolean.TRUE);
            r.put("resultCode", ds);
            r.put("resultMessage", svc);
            // Copying keeps the echo fixed even if the caller changes its map afterwards.
            r.put("result", new HashMap<>(p));
            return r;
        }

        public Map<String, Object> execute(String number, Map<String, Object> p, Object x) {
            // Numbers count up across all triggers of this instance. Example: the first trigger of
            // copy1 gives copy1#1.
            String exe = number + "#" + (copies.size() + 1);
            copies.put(exe, p);
            return map("exeNumber", exe);
        }

        public Map<String, Object> getExecutionState(String exe) {
            // Known numbers give done: plus the params map's text, such as done:{org=O1}; others
            // give unknown.
            return map("state", copies.containsKey(exe) ? "done:" + copies.get(exe) : "unknown");
        }

        public Long start(String number) {
            return start(number, null);
        }

        public Long start(String number, List<Object> inputs) {
            // Retries start at 0. The returned id is the new list size, so the first flow gets 1.
            flows.add(new Object[] {number, inputs, 0});
            return (long) flows.size();
        }

        public Map<String, Object> getState(Long id) {
            Object[] f = flows.get(id.intValue() - 1);
            Map<String, Object> m = map("number", f[0]);
            m.put("inputs", f[1]);
            m.put("retries", f[2]);
            return m;
        }

        public boolean retry(Long id) {
            // Ids outside 1 to size return false and change nothing. Example: 9 when only two
            // flows exist.
            if (id < 1 || id > flows.size()) {
                return false;
            }
            Object[] f = flows.get(id.intValue() - 1);
            f[2] = (Integer) f[2] + 1;
            return true;
        }
    }

    private Isc isc;

    @Before
    public void setUp() {
        // Both stores are shared, so clearing them keeps one test's records and registrations out
        // of the next.
        InMemoryStore.clear();
        DispatchServiceHelper.clear();
        isc = new Isc();
        // One Isc instance serves every name, so all calls share one counter and one set of flows.
        for (String s : new String[] {"ISCDataCopyService", "IscFlowService", "IscMetaSchemaService", "IscWebApiService"}) {
            DispatchServiceHelper.register("isc", "iscb", s, isc);
        }
    }

    /**
     * Returns a mutable HashMap, so tests can add more keys to it later.
     */
    static Map<String, Object> map(String k, Object v) {
        Map<String, Object> m = new HashMap<>();
        m.put(k, v);
        return m;
    }

    /**
     * Returns the same object, so saving can be nested inside other builders.
     */
    static DynamicObject save(DynamicObject o) {
        SaveServiceHelper.save(new DynamicObject[] {o});
        return o;
    }

    static DynamicObject obj(String entity, String k, Object v) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject(entity);
        o.set(k, v);
        return o;
    }

    /**
     * Saved isc_data_source whose dblink_id holds a link id. tokenRetryOnlyOnce passes either a
     * saved link's id or 999, for which no link is saved.
     */
    static DynamicObject source(String number, long linkId) {
        DynamicObject s = obj("isc_data_source", "number", number);
        s.set("dblink_id", linkId);
        return save(s);
    }

    /**
     * Saved API config of one system type. Its group carries the type and source. record_log and
     * isdebug switch call logging and mock answers in the tests. full_name svc.<number> comes back
     * from Isc as resultMessage.
     */
    static DynamicObject api(String number, String type, boolean log, boolean debug, DynamicObject source) {
        DynamicObject group = obj("pbd_extsys_apigroup", "systype", type);
        group.set("syssource", source);
        DynamicObject cfg = obj("pbd_extsys_api", "number", number);
        cfg.set("group", save(group));
        cfg.set("record_log", log);
        cfg.set("isdebug", debug);
        cfg.set("full_name", "svc." + number);
        // Two inputs in this order: sku with no default, then qty defaulting to the string 1.
        // invokeByNumber and mockRowMatching rely on both the order and the default.
        String[][] inputs = {{"sku", null}, {"qty", "1"}};
        for (String[] in : inputs) {
            DynamicObject row = cfg.getDynamicObjectCollection("inputs").addNew();
            row.set("input_field", in[0]);
            row.set("input_data_type", "string");
            row.set("default_value", in[1]);
        }
        return save(cfg);
    }

    /**
     * Polls every 20 ms for up to 5 s until at least n rows exist for the API, then returns the
     * last snapshot. A shorter list means the rows did not show up in time.
     */
    static List<String> logStatuses(long apiId, int n) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        List<String> st = new ArrayList<>();
        while (st.size() < n && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Clearing before each load makes the list one fresh snapshot, not a sum of several
            // polls.
            st.clear();
            for (DynamicObject l : BusinessDataServiceHelper.load("pbd_apilog", "status",
                    new QFilter[] {new QFilter("extsysapi_id", "=", apiId)})) {
                st.add(l.getString("status"));
            }
        }
        return st;
    }

    /** Trigger, execution state, service flow start, state and retry. */
    @Test
    public void integrationSchemeAndFlowCalls() {
        String exe = (String) ApiAccessor.invokeTrigger("copy1", map("org", "O1")).get("exeNumber");
        // The instance is new from setUp, so this first trigger is numbered 1.
        assertEquals("copy1#1", exe);
        assertEquals("done:{org=O1}", ApiAccessor.invokeExecutionState(exe).get("state"));
        Long a = ApiAccessor.invokeServiceFlow("flowA");
        Long b = ApiAccessor.invokeServiceFlow("flowB", Arrays.<Object>asList("x", 2));
        // a is 1 and b is 2. Retrying 9 is refused, since only two flows exist.
        assertTrue(ApiAccessor.retryServiceFlow(b));
        assertFalse(ApiAccessor.retryServiceFlow(9L));
        assertEquals("flowA", ApiAccessor.getServiceFlowState(a).get("number"));
        Map<String, Object> state = ApiAccessor.getServiceFlowState(b);
        assertEquals(Arrays.<Object>asList("x", 2), state.get("inputs"));
        // The one retry of b shows as 1.
        assertEquals(1, state.get("retries"));
    }

    /** Invoke by args, typed result, other data source and web api, with the call log. */
    @Test
    @SuppressWarnings("unchecked")
    public void invokeByNumber() throws Exception {
        // Logging on, debug off, with source ds1.
        DynamicObject cfg = api("a1", "jd", true, false, source("ds1", 0));
        // Array args map to inputs by position, S1 to sku and null to qty. qty then takes its
        // default, as the sent map shows.
        Map<String, Object> r = (Map<String, Object>) ApiAccessor.invoke("a1", new Object[] {"S1", null});
        assertEquals("ds1", r.get("resultCode"));
        assertEquals("svc.a1", r.get("resultMessage"));
        Map<String, Object> sent = (Map<String, Object>) r.get("result");
        assertEquals("S1", sent.get("sku"));
        assertEquals("1", sent.get("qty"));
        // A success is logged as S; tokenRetryOnlyOnce also sees F for a failure.
        assertEquals(Arrays.asList("S"), logStatuses(cfg.getLong("id"), 1));

        Item item = new Item();
        item.setSku("S2");
        // The bean goes through the same inputs: sku comes from the item and qty from the default,
        // since the item leaves qty null.
        ApiResult<Item> typed = ApiAccessor.invoke("a1", Item.class, item);
        assertTrue(typed.isSuccess());
        assertEquals("S2", typed.getResult().getSku());
        assertEquals(Integer.valueOf(1), typed.getResult().getQty());

        // With a changed source the call goes through callServiceX, which answers as real.
        Map<String, Object> x = (Map<String, Object>) ApiAccessor.invokeChangeDataSource("real", "a1", map("sku", "S3"));
        assertEquals("real", x.get("resultCode"));
        Map<String, Object> w = (Map<String, Object>) ApiAccessor.callWebApi("a1", map("sku", "S4"));
        assertEquals("web", w.get("resultCode"));
        assertEquals("1", ((Map<String, Object>) w.get("result")).get("qty"));
        // Four log rows so far: the array, typed, changed-source and web calls.
        assertEquals(4, logStatuses(cfg.getLong("id"), 4).size());
    }

    /** Valid members are called by type; a failing member is kept as its Throwable. */
    @Test
    @SuppressWarnings("unchecked")
    public void invokeGroupByType() {
        // Rows as {API number, system type, valid}.
        String[][] members = {{"g.jd", "jd", "1"}, {"g.sn", "suning", "1"}, {"g.zkh", "zkh", "0"}, {"g.deli", "deli", "1"}};
        DynamicObject set = obj("pbd_extsys_apiset", "number", "set1");
        for (String[] m : members) {
            DynamicObject row = set.getDynamicObjectCollection("entryentity").addNew();
            row.set("valid", m[2]);
            row.set("extsysapi", api(m[0], m[1], false, false, null));
            row.set("handleclass", Handler.class.getName());
        }
        save(set);
        // common_params are merged into each type's params, so jd is sent sku J plus qty 3, which
        // wins over the default 1.
        Map<String, Object> params = map("common_params", map("qty", "3"));
        params.put("jd", map("sku", "J"));
        // The err key makes suning's call throw; the failure is kept under its type instead of
        // failing the whole group.
        params.put("suning", map("err", "down"));
        params.put("zkh", map("sku", "Z"));
        Map<String, Object> res = ApiAccessor.invokeGroup("set1", params);
        // Two keys: zkh is not valid and deli has no params entry, so only jd and suning appear.
        assertEquals(2, res.size());
        Map<String, Object> jd = (Map<String, Object>) ((Map<String, Object>) res.get("jd")).get("result");
        assertEquals("J", jd.get("sku"));
        assertEquals("3", jd.get("qty"));
        Throwable sn = (Throwable) res.get("suning");
        assertTrue(sn instanceof KDBizException);
        // The message must carry the type's display name and Isc's error text.
        assertTrue(sn.getMessage().contains("苏宁") && sn.getMessage().contains("down"));
    }

    /** A debug API answers from the matching mock row, else from t_mal_mokedata. */
    @Test
    @SuppressWarnings("unchecked")
    public void debugApiAnswersFromMocks() {
        // Debug on, so answers come from mock data and Isc must never be called, as the last
        // assert checks.
        DynamicObject cfg = api("m1", "jd", false, true, null);
        // Only the second row has sku S1, so the first row must not be chosen.
        mock(cfg, "{\"sku\":\"X\"}", "{\"v\":\"x\"}");
        mock(cfg, "{\"sku\":\"S1\"}", "{\"v\":\"s1\",\"ts\":0}");
        long before = System.currentTimeMillis();
        Map<String, Object> r = (Map<String, Object>) ApiAccessor.invoke("m1", map("sku", "S1"));
        assertEquals("s1", r.get("v"));
        // ts is listed in dynamic_value_fields, so its stored 0 is replaced with a time taken at
        // answer time.
        assertTrue(((Number) r.get("ts")).longValue() >= before);
        // With no mock row for sku Q, the answer is parsed from the t_mal_mokedata row for m1.
        mokeTable("m1", "[1,2]");
        assertEquals(Arrays.asList(1, 2), ApiAccessor.invoke("m1", map("sku", "Q")));
        assertEquals(0, isc.calls);
    }

    static void mock(DynamicObject api, String params, String result) {
        DynamicObject m = obj("pbd_apimockdata", "extsysapi", api);
        m.set("params_tag", params);
        m.set("result_tag", result);
        m.set("dynamic_value_fields", "ts");
        save(m);
    }

    /**
     * Drops and recreates the table on the pur route with one row, so each call replaces the
     * earlier fallback data.
     */
    static void mokeTable(String number, String json) {
        DBRoute pur = new DBRoute("pur");
        DB.execute(pur, "drop table if exists t_mal_mokedata", null);
        DB.execute(pur, "create table t_mal_mokedata (fapinumber varchar(80), fmokejsondata varchar(2000))", null);
        DB.execute(pur, "insert into t_mal_mokedata (fapinumber, fmokejsondata) values (?, ?)", new Object[] {number, json});
    }

    /** Only audited, enabled sets get their entries of that type marked valid. */
    @Test
    public void enableEcApiGroupMember() {
        // Only the set with status C and enable 1 should change; A is a draft and enable 0 is
        // disabled.
        DynamicObject audited = apiSet("C", "1");
        DynamicObject draft = apiSet("A", "1");
        DynamicObject disabled = apiSet("C", "0");
        ApiAccessor.enableEcApiGroupMember("jd");
        // Only the jd row turns valid; the suning row is of another type.
        assertEquals("[true, false]", valids(audited));
        assertEquals("[false, false]", valids(draft));
        assertEquals("[false, false]", valids(disabled));
    }

    /**
     * Set with one jd row and one suning row, both starting as not valid.
     */
    static DynamicObject apiSet(String status, String enable) {
        DynamicObject set = obj("pbd_extsys_apiset", "status", status);
        set.set("enable", enable);
        for (String t : new String[] {"jd", "suning"}) {
            DynamicObject row = set.getDynamicObjectCollection("entryentity").addNew();
            row.set("systype", t);
            row.set("valid", "0");
        }
        return save(set);
    }

    static String valids(DynamicObject set) {
        List<Boolean> v = new ArrayList<>();
        // Reloads from the store, so the check sees what was saved, not the object held in memory.
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(set.getPkValue(), "pbd_extsys_apiset")
                .getDynamicObjectCollection("entryentity")) {
            v.add(row.getBoolean("valid"));
        }
        return v.toString();
    }

    /** Args must match the input count, and nothing is called when they do not. */
    @Test
    public void argsCountChecked() {
        // a2 has two inputs, so one arg must be refused.
        api("a2", "jd", false, false, null);
        try {
            ApiAccessor.invoke("a2", new Object[] {"S1"});
            fail();
        } catch (IllegalArgumentException e) {
            // The message is expected to name the required count, 2.
            assertTrue(e.getMessage().contains("2"));
        }
        assertEquals(0, isc.calls);
    }

    /** A token failure is retried once, and only when the connection can be saved again. */
    @Test
    public void tokenRetryOnlyOnce() throws Exception {
        DynamicObject link = save(obj("isc_database_link", "dum_link_id", 7L));
        DynamicObject cfg = api("t1", "jd", true, false, source("ds1", link.getLong("id")));
        // One token failure: the first call fails and the retry succeeds, giving two calls and
        // both F and S in the log.
        isc.tokenFailures = 1;
        assertEquals("ds1", ((Map<?, ?>) ApiAccessor.invoke("t1", map("sku", "S"))).get("resultCode"));
        assertEquals(2, isc.calls);
        List<String> st = logStatuses(cfg.getLong("id"), 2);
        assertTrue(st.contains("F") && st.contains("S"));

        // Five failures outlast the single retry, so calls go from 2 to 4.
        isc.tokenFailures = 5;
        assertFailure("t1", "京东", 4);
        api("t2", "deli", false, false, source("ds2", 999L));
        // ds2 points to link 999, which was never saved, so there is no retry and calls go from 4
        // to 5.
        assertFailure("t2", "得力", 5);
        isc.tokenFailures = 0;
        api("t3", "jd", false, false, source("ds3", link.getLong("id")));
        // Reset so the next call can be counted alone.
        isc.calls = 0;
        try {
            ApiAccessor.invoke("t3", map("err", "server busy"));
            fail();
        } catch (KDBizException e) {
            // server busy is not a token failure, so exactly one call is made.
            assertEquals(1, isc.calls);
        }
    }

    /** A failing API whose meta is not an ISC one ends in the business error, without a token retry. */
    @Test
    public void nonIscApiFailureGivesBusinessError() {
        // The failure comes from invokeApi itself, and its message holds token text, yet no retry
        // is expected.
        AbstractApiMeta meta = new AbstractApiMeta() {
            public Object invokeApi(AbstractApiMeta apiMeta, Map<String, Object> params) {
                isc.calls++;
                throw new IllegalStateException("token down");
            }
            public Object invokeApiChangeDataSource(String realDataSource, AbstractApiMeta apiMeta, Map<String, Object> params) {
                return null;
            }
            public Object callWebApi(AbstractApiMeta apiMeta, Map<String, Object> params) {
                return null;
            }
            public void test(DynamicObject config) {
            }
            public ApiParam getInputs() {
                // No inputs, so an empty params map passes the count check.
                return new ApiParam(new ArrayList<ApiParam.Field>());
            }
            public ApiParam getOutputs() {
                return null;
            }
        };
        try {
            ApiAccessor.invoke(meta, new HashMap<String, Object>());
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("token down"));
        }
        // A single call shows no retry took place.
        assertEquals(1, isc.calls);
    }

    /**
     * Counts are cumulative within a test, so callsAfter is the total expected once this call has
     * failed.
     */
    private void assertFailure(String number, String platform, int callsAfter) {
        try {
            ApiAccessor.invoke(number, map("sku", "S"));
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains(platform) && e.getMessage().contains("Token expired"));
        }
        assertEquals(callsAfter, isc.calls);
    }

    /** Mock rows match when each tagged key has the same text in the params (or in the params under the API type). */
    @Test
    @SuppressWarnings("unchecked")
    public void mockRowMatching() {
        DynamicObject cfg = api("m2", "jd", false, true, null);
        // This row also needs color red, so a call with only sku S1 cannot match it.
        mock(cfg, "{\"sku\":\"S1\",\"color\":\"red\"}", "{\"v\":\"needs color\"}");
        // Matches a call with only sku S1, because the default fills qty with 1 and the values
        // compare as text.
        mock(cfg, "{\"sku\":\"S1\",\"qty\":1}", "{\"v\":\"default qty\"}");
        assertEquals("default qty", ((Map<String, Object>) ApiAccessor.invoke("m2", map("sku", "S1"))).get("v"));
        // Params under the type key jd are matched too; adding color there makes the first row
        // match.
        Map<String, Object> typed = map("jd", map("sku", "S1"));
        ((Map<String, Object>) typed.get("jd")).put("color", "red");
        assertEquals("needs color", ((Map<String, Object>) ApiAccessor.invoke("m2", typed)).get("v"));
        // The fallback table has a row only for another number, so sku S2 gets null.
        mokeTable("other", "{}");
        assertNull(ApiAccessor.invoke("m2", map("sku", "S2")));
    }
}
