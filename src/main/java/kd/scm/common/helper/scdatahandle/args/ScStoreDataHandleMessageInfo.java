/*
 * Serializable message body carrying only the failed record's id, as a string. Nothing here checks
 * that the id is present.
 */
package kd.scm.common.helper.scdatahandle.args;

import java.io.Serializable;

/**
 * Queue message naming a failed data-handle record to run again.
 */
public class ScStoreDataHandleMessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scDataHandleFailId;

    public String getScDataHandleFailId() {
        return scDataHandleFailId;
    }

    public void setScDataHandleFailId(String scDataHandleFailId) {
        this.scDataHandleFailId = scDataHandleFailId;
    }
}
