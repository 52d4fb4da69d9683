/*
 * Tests the purchase data-handle action base class and its context. The first test saves a handle
 * result with four subtask rows, runs execute through a recording subclass and checks what was
 * saved before doExecute ran. The second test checks that the context orders and deduplicates
 * subtask configs.
 */
package kd.scm.common.helper.datahandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AbstractPurDataHandleActionTest {

    /**
     * doExecute reloads the result from the store by id, so it records only what execute saved,
     * not rows held in memory.
     */
    static class RecordingAction extends AbstractPurDataHandleAction {
        final List<String> seen = new ArrayList<>();

        @Override
        public void doExecute() {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(
                    context.getInputArgs().getHandleDataResultId(), "pbd_schandleresult");
            for (DynamicObject row : stored.getDynamicObjectCollection("entryentity")) {
                seen.add(row.getString("substatus"));
            }
        }
    }

    @Before
    public void setUp() {
        InMemoryStore.clear();
    }

    /**
     * Builds an unsaved task reference carrying only an id and a name.
     */
    private static DynamicObject task(long id, String name) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("pbd_schandletask");
        task.set("id", id);
        task.set("name", name);
        return task;
    }

    /** execute marks the first row neither done nor skipped as running, saves it, then runs doExecute. */
    @Test
    public void executeMarksFirstPendingSubtaskRunning() {
        DynamicObject result = BusinessDataServiceHelper.newDynamicObject("pbd_schandleresult");
        DynamicObjectCollection rows = result.getDynamicObjectCollection("entryentity");
        // Per the test comment, rows in status 2 and 5 are passed over, so index 2 is the first
        // row expected to run.
        String[] statuses = {"2", "5", "0", "0"};
        for (int i = 0; i < statuses.length; i++) {
            DynamicObject row = rows.addNew();
            row.set("subtask", task(10L + i, "t" + i));
            row.set("substatus", statuses[i]);
        }
        SaveServiceHelper.save(new DynamicObject[] {result});
        PurDataHandleArgs args = new PurDataHandleArgs();
        args.setHandleDataResultId((Long) result.getPkValue());
        PurDataHandleContext context = new PurDataHandleContext();
        context.setInputArgs(args);
        // Subtask id 12 is 10 plus index 2, the id of the row expected to start.
        context.setCurSubTaskId(12L);
        Date start = new Date(1000L);
        context.setCurSubTaskStartTime(start);
        RecordingAction action = new RecordingAction();
        action.setContext(context);
        action.execute();
        // Reading "1" at index 2 shows the running status was saved before doExecute loaded the
        // result.
        assertEquals(Arrays.asList("2", "5", "1", "0"), action.seen);
        DynamicObjectCollection stored = BusinessDataServiceHelper.loadSingle(result.getPkValue(),
                "pbd_schandleresult").getDynamicObjectCollection("entryentity");
        // The context's start time is copied only to the started row; the pending row after it
        // stays null.
        assertEquals(start, stored.get(2).get("substarttime"));
        assertNull(stored.get(3).get("substarttime"));
    }

    /** setTaskConfig orders subtasks by subsort; the first row for a task id wins. */
    @Test
    public void taskConfigOrdersSubtasksBySubsort() {
        DynamicObject config = BusinessDataServiceHelper.newDynamicObject("pbd_schandletaskconfig");
        // Subsorts are 2, 1 and 5, and task 7 occurs twice. Sorting gives 3 (sort 1), 7 "a" (sort
        // 2) and 7 "c" (sort 5); the duplicate is dropped, leaving keys 3 and 7 with name "a".
        Object[][] rows = {{task(7L, "a"), 2}, {task(3L, "b"), 1}, {task(7L, "c"), 5}};
        for (Object[] r : rows) {
            DynamicObject row = config.getDynamicObjectCollection("entryentity").addNew();
            row.set("task", r[0]);
            row.set("subsort", r[1]);
        }
        PurDataHandleContext context = new PurDataHandleContext();
        context.setTaskConfig(config);
        // Copying the key set into a list checks iteration order, so the map must keep its sorted
        // order.
        assertEquals(Arrays.asList(3L, 7L), new ArrayList<>(context.getSubTaskMapConfig().keySet()));
        assertEquals("a", context.getSubTaskMapConfig().get(7L).getString("name"));
    }
}
