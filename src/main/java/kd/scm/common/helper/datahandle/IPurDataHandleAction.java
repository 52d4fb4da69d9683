/*
 * Defines a pluggable step run for a data-handle subtask, given its context, subtask id and result
 * holder through setters.
 */
package kd.scm.common.helper.datahandle;

/**
 * A data-handle action; the setters run before execute.
 */
public interface IPurDataHandleAction {

    /**
     * Runs the action.
     */
    void execute();

    void setContext(PurDataHandleContext context);

    void setSubTaskId(Long subTaskId);

    void setResultManager(PurDataHandleResultManager resultManager);
}
