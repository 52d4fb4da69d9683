/*
 * Base class for one data handle action; the context, subtask id and result manager are set
 * through the setters before execute is called. execute first marks a subtask row of the
 * pbd_schandleresult record named by the input args as running and saves it, then hands control to
 * the subclass's doExecute. Subclasses put outcome details in resultMap and can raise them with
 * throwException.
 */
package kd.scm.common.helper.datahandle;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 供应链数据处理Action
 * 
 * @function 1. 此类为处理动作行为顶层抽象类 2. 所有具体的业务处理逻辑请在 abstract method:doExecute 中编写
 */
@SdkDeprecated
public abstract class AbstractPurDataHandleAction implements IPurDataHandleAction {

    private static final Log log = LogFactory.getLog(AbstractPurDataHandleAction.class);

    /**
     * Protected so subclasses read it directly; updateEntrySubTaskInfo dereferences it, so it must
     * be set before execute.
     */
    protected PurDataHandleContext context;

    private Long subTaskId;

    private PurDataHandleResultManager resultManager;

    /**
     * Per-action scratch map; throwException reads its message entry.
     */
    protected Map<String, Object> resultMap = new HashMap<>(16);

    @Override
    public void execute() {
        // Runs before doExecute so the result record shows the subtask as running while the
        // business logic executes.
        this.updateEntrySubTaskInfo();
        this.doExecute();
    }

    public abstract void doExecute();

    public PurDataHandleContext getContext() {
        return context;
    }

    @Override
    public void setContext(PurDataHandleContext context) {
        this.context = context;
    }

    public Long getSubTaskId() {
        return this.subTaskId;
    }

    @Override
    public void setSubTaskId(Long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public PurDataHandleResultManager getResultManager() {
        return resultManager;
    }

    @Override
    public void setResultManager(PurDataHandleResultManager resultManager) {
        this.resultManager = resultManager;
    }

    /**
     * Requires resultMap to hold a message entry; its toString becomes the error description under
     * the code Excute error.
     */
    protected void throwException() {
        throw new KDException(
                new ErrorCode("Excute error", resultMap.get("message").toString()));
    }

    protected void updateEntrySubTaskInfo() {
        log.info("CurTask SupplierId : " + context.getInputArgs().getSupId() + "@@"
                + "CurTask SourceBillId : " + context.getInputArgs().getSourceBillId() + "@@"
                + "runtime context : " + context.toString() + "@@"
                + "Excute Action TraceId : " + RequestContext.get().getTraceId());
        // The filter picks the result header by id and requires one of its entry rows to reference
        // the current subtask.
        Long resultId = context.getInputArgs().getHandleDataResultId();
        QFilter filter = new QFilter("id", "=", resultId);
        filter.and("entryentity.subtask.id", "=", context.getCurSubTaskId());
        DynamicObject result = BusinessDataServiceHelper.loadSingle("pbd_schandleresult",
                "id,billno,context,progress,status,entryentity.substarttime,entryentity.subtime,entryentity.substatus,entryentity.detail",
                new QFilter[] {filter});
        DynamicObjectCollection entry = result.getDynamicObjectCollection("entryentity");
        // 将第一个未成功且未跳过的子任务置为执行中
        for (DynamicObject entryRow : entry) {
            String substatus = entryRow.getString("substatus");
            if (!substatus.equals(TaskStatusEnum.TASK_SUCCESS.getValue()) && !substatus.equals("5")) {
                // The start time comes from the context, so setCurSubTaskStartTime must be called
                // first, or the row gets null.
                entryRow.set("substarttime", context.getCurSubTaskStartTime());
                entryRow.set("substatus", TaskStatusEnum.TASK_DOING.getValue());
                break;
            }
        }
        // Saves the whole header with its entries, even when no row matched and nothing changed.
        SaveServiceHelper.save(new DynamicObject[] {result});
    }

}
