/*
 * Codes stored for a subtask's progress: "1" while running, "2" once it has succeeded.
 */
package kd.scm.common.helper.datahandle;

/**
 * Status values of a data-handle subtask.
 */
public enum TaskStatusEnum {

    TASK_DOING("1"),

    TASK_SUCCESS("2");

    private final String value;

    TaskStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
