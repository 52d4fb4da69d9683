/*
 * Serializable bag of inputs for one data handle run, reached through
 * PurDataHandleContext.getInputArgs. AbstractPurDataHandleAction uses handleDataResultId to find
 * the result record to update, and uses supId and sourceBillId only in its log line. The setters
 * store values as given, including the params map reference.
 */
package kd.scm.common.helper.datahandle;

import java.io.Serializable;
import java.util.Map;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 数据处理动作参数类
 */
@SdkDeprecated
public class PurDataHandleArgs implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 7601986957073884451L;

    /**
     * Protected, unlike the other fields, so subclasses can use it without the accessors.
     */
    protected Long id;

    /**
     * 操作记录主表id
     */
    private Long handleDataResultId;

    /**
     * 配置任务项id
     */
    private Long taskConfigId;

    /**
     * 子任务项id
     */
    private String subTaskId;

    /**
     * 供应商id|分组id
     */
    private Long supId;

    /**
     * 原单据结果地址
     */
    private String sourceBillResultFiled;

    /**
     * Key of the source bill, stored and returned as given; toString leaves it out.
     */
    private String sourceBillkey;

    /**
     * 原单据id
     */
    private String sourceBillId;

    /**
     * 业务操作（审核，保存，提交）
     */
    private String sourceBillType;

    /**
     * 拓展新任务，默认为false --> 不会新增初始化任务
     */
    private boolean createNewTask;

    /**
     * 参数列表
     */
    private Map<String, Object> params;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(String sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    /**
     * Stores the operation described in the field comment (audit, save or submit) as
     * sourceBillType.
     */
    public void setSourceBillType(String sourceBillOp) {
        this.sourceBillType = sourceBillOp;
    }

    public String getSourceBillkey() {
        return sourceBillkey;
    }

    public void setSourceBillkey(String sourceBillkey) {
        this.sourceBillkey = sourceBillkey;
    }

    public String getSourceBillResultFiled() {
        return sourceBillResultFiled;
    }

    public void setSourceBillResultFiled(String sourceBillResultFiled) {
        this.sourceBillResultFiled = sourceBillResultFiled;
    }

    public Long getSupId() {
        return supId;
    }

    public void setSupId(Long supId) {
        this.supId = supId;
    }

    public String getSubTaskId() {
        return subTaskId;
    }

    /**
     * Kept as a String, while PurDataHandleContext and AbstractPurDataHandleAction hold subtask
     * ids as Long.
     */
    public void setSubTaskId(String subTaskId) {
        this.subTaskId = subTaskId;
    }

    public Long getHandleDataResultId() {
        return handleDataResultId;
    }

    public void setHandleDataResultId(Long handleDataResultId) {
        this.handleDataResultId = handleDataResultId;
    }

    public Long getTaskConfigId() {
        return taskConfigId;
    }

    public void setTaskConfigId(Long taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    /**
     * False for a new instance by Java's field default, so no extra initial task is added unless
     * set.
     */
    public boolean isCreateNewTask() {
        return createNewTask;
    }

    public void setCreateNewTask(boolean createNewTask) {
        this.createNewTask = createNewTask;
    }

    /**
     * Returns the stored map itself, so changes made by the caller show up here.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    /**
     * The text is labelled AbstractDataHandleArgs and covers seven fields; sourceBillkey,
     * sourceBillResultFiled, createNewTask and params are left out.
     */
    @Override
    public String toString() {
        return "AbstractDataHandleArgs [id=" + id + ", handleDataResultId=" + handleDataResultId + ", taskConfigId="
                + taskConfigId + ", sourceBillId=" + sourceBillId + ", supId=" + supId + ", sourceBillType="
                + sourceBillType + ", subTaskId=" + subTaskId + "]";
    }

}
