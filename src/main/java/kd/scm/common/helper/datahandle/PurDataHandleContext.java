/*
 * Mutable runtime state for one data handle run: the input args, retry, skip and ignore-exception
 * flags, progress values, the current subtask id and start time, and insertion-ordered maps keyed
 * by subtask or action id. Setting the task config also fills subTaskMapConfig from the config's
 * entry rows in subsort order. AbstractPurDataHandleAction reads the input args, current subtask
 * id and start time when it marks a subtask row as running. The four transient fields are not
 * written by Java serialization and come back null in a deserialized copy.
 */
package kd.scm.common.helper.datahandle;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 供应链数据处理运行期上下文
 */
@SdkDeprecated
public class PurDataHandleContext implements Serializable, Cloneable {

    private static final long serialVersionUID = -3493053179759962205L;

    /**
     * 调度主配置
     */
    private PurDataHandleArgs inputArgs;

    /**
     * 是否异常动作重试
     */
    private boolean isRetry;

    /**
     * 是否忽略异常
     */
    private boolean ignoreException;

    /**
     * 任务配置id
     */
    private Long taskConfigId;

    /**
     * 上一次的进度
     */
    private Long preProgress;

    /**
     * 当前进度
     */
    private Long progress;

    /**
     * 当前运行子任务id
     */
    private transient Long curSubTaskId;

    /**
     * 是否跳过某个任务
     */
    private boolean isSkip;

    /**
     * 当前子任务开始时间
     */
    private transient Date curSubTaskStartTime;

    /**
     * 任务主配置
     */
    private transient DynamicObject taskConfig;

    /**
     * subTaskMapConfig
     */
    private transient LinkedHashMap<Long, DynamicObject> subTaskMapConfig = new LinkedHashMap<>(16);

    /**
     * 按照动作配置顺序排序后的运行时map
     */
    private LinkedHashMap<Long, String> actionsToBeRunMap = new LinkedHashMap<>(16);

    /**
     * actionsPercentMap
     */
    private LinkedHashMap<Long, Long> actionsPercentMap = new LinkedHashMap<>(16);

    /**
     * 参数Map
     */
    private Map<String, Object> paramMap = new HashMap<>(16);

    /**
     * A fresh context starts at preProgress 0 with retry and skip off; progress, taskConfigId and
     * the current subtask fields stay null until set.
     */
    public PurDataHandleContext() {
        this.preProgress = 0L;
        // 是否重试
        this.isRetry = false;
        // 是否跳过
        this.isSkip = false;
    }

    /**
     * 是否跳过
     *
     * @return
     */
    public boolean isSkip() {
        return isSkip;
    }

    /**
     * 是否跳过
     */
    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    /**
     * 是否重试
     *
     * @return
     */
    public boolean isRetry() {
        return isRetry;
    }

    /**
     * 是否重试
     */
    public void setRetry(boolean retry) {
        isRetry = retry;
    }

    /**
     * 更新 PreProgress
     */
    public void updatePreProgress() {
        // Copies progress into preProgress; if progress was never set, this replaces the initial 0
        // with null. Example: progress 40 gives preProgress 40 until the next update.
        this.preProgress = this.progress;
    }

    /**
     * 获取preProgress
     *
     * @return
     */
    public Long getPreProgress() {
        return preProgress;
    }

    /**
     * 设置preProgress
     *
     * @param preProgress
     */
    public void setPreProgress(Long preProgress) {
        this.preProgress = preProgress;
    }

    /**
     * 获取curSubTaskId
     *
     * @return
     */
    public Long getCurSubTaskId() {
        // Read by AbstractPurDataHandleAction to select the result record whose entry references
        // this subtask.
        return curSubTaskId;
    }

    /**
     * 设置curSubTaskId
     *
     * @param curSubTaskId
     */
    public void setCurSubTaskId(Long curSubTaskId) {
        this.curSubTaskId = curSubTaskId;
    }

    /**
     * 获取curSubTaskStartTime
     *
     * @return
     */
    public Date getCurSubTaskStartTime() {
        // Written into the subtask row that AbstractPurDataHandleAction marks as running.
        return curSubTaskStartTime;
    }

    /**
     * 设置curSubTaskStartTime
     *
     * @param curSubTaskStartTime
     */
    public void setCurSubTaskStartTime(Date curSubTaskStartTime) {
        this.curSubTaskStartTime = curSubTaskStartTime;
    }

    /**
     * 获取inputArgs
     *
     * @return
     */
    public PurDataHandleArgs getInputArgs() {
        return inputArgs;
    }

    /**
     * 设置inputArgs
     *
     * @param inputArgs
     */
    public void setInputArgs(PurDataHandleArgs inputArgs) {
        this.inputArgs = inputArgs;
    }

    /**
     * 获取progress
     *
     * @return
     */
    public Long getProgress() {
        return progress;
    }

    /**
     * 设置progress
     *
     * @param progress
     */
    public void setProgress(Long progress) {
        this.progress = progress;
    }

    /**
     * 获取taskConfigId
     *
     * @return
     */
    public Long getTaskConfigId() {
        return taskConfigId;
    }

    /**
     * 设置taskConfigId
     *
     * @param taskConfigId
     */
    public void setTaskConfigId(Long taskConfigId) {
        this.taskConfigId = taskConfigId;
    }

    /**
     * 获取taskConfig
     *
     * @return
     */
    public DynamicObject getTaskConfig() {
        return this.taskConfig;
    }

    /**
     * 设置taskConfig
     *
     * @param taskConfig
     */
    public void setTaskConfig(DynamicObject taskConfig) {
        // The config is stored before the map is filled; a null config is stored without touching
        // the map.
        this.taskConfig = taskConfig;
        // Calling this again adds entries to the existing map instead of replacing it, and
        // putIfAbsent keeps ids already present with their earlier values.
        this.initSubTaskMapConfig(taskConfig);
    }

    /**
     * 获取actionsToBeRunMap
     *
     * @return
     */
    public LinkedHashMap<Long, String> getActionsToBeRunMap() {
        // Returns the live map, so callers can add or remove entries in place.
        return actionsToBeRunMap;
    }

    /**
     * 设置actionsToBeRunMap
     *
     * @param actionsToBeRunMap
     */
    public void setActionsToBeRunMap(LinkedHashMap<Long, String> actionsToBeRunMap) {
        this.actionsToBeRunMap = actionsToBeRunMap;
    }

    /**
     * 获取actionsPercentMap
     *
     * @return
     */
    public LinkedHashMap<Long, Long> getActionsPercentMap() {
        return actionsPercentMap;
    }

    /**
     * 设置actionsPercentMap
     *
     * @param actionsPercentMap
     */
    public void setActionsPercentMap(LinkedHashMap<Long, Long> actionsPercentMap) {
        this.actionsPercentMap = actionsPercentMap;
    }

    /**
     * getParamMap
     *
     * @return
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * setParamMap
     *
     * @param paramMap
     */
    public void setParamMap(Map<String, Object> paramMap) {
        // Replaces the map reference; a null argument leaves getParamMap returning null.
        this.paramMap = paramMap;
    }

    /**
     * isIgnoreException
     *
     * @return
     */
    public boolean isIgnoreException() {
        return ignoreException;
    }

    /**
     * 设置 ignoreException
     * 
     * @param ignoreException
     */
    public void setIgnoreException(boolean ignoreException) {
        this.ignoreException = ignoreException;
    }

    /**
     * initSubTaskMapConfig
     *
     * @param configObj
     */
    private void initSubTaskMapConfig(DynamicObject configObj) {
        if (null != configObj) {
            DynamicObjectCollection col = configObj.getDynamicObjectCollection("entryentity");
            // Sorts the config's own entry collection in place, so the caller's task config also
            // sees its rows in subsort order.
            col.sort(new Comparator<DynamicObject>() {
                @Override
                public int compare(DynamicObject o1, DynamicObject o2) {
                    // Sorts ascending by subsort using subtraction: rows with subsort 3, 1, 2 come
                    // out as 1, 2, 3.
                    return o1.getInt("subsort") - o2.getInt("subsort");
                }
            });
            col.forEach(dyo -> {
                // The map keeps insertion order, so iteration follows subsort. If two rows name
                // the same task id, the lower subsort wins, and the sort is stable, so with equal
                // subsort the earlier row wins. Example: task 7 at subsort 2 and again at subsort
                // 5 keeps the task object from the subsort 2 row.
                subTaskMapConfig.putIfAbsent(dyo.getLong("task.id"), dyo.getDynamicObject("task"));
            });
        }
    }

    /**
     * getSubTaskMapConfig
     *
     * @return
     */
    public LinkedHashMap<Long, DynamicObject> getSubTaskMapConfig() {
        // Returns the live map; in a deserialized copy it is null, because its initializer does
        // not run there.
        return subTaskMapConfig;
    }

}
