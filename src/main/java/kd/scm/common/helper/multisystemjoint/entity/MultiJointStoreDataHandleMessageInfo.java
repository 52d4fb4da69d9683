/*
 * Carries only a failed joint record's id, as text and null until set.
 */
package kd.scm.common.helper.multisystemjoint.entity;

import java.io.Serializable;

/**
 * Queue message naming a failed multi-system joint record to run again.
 */
public class MultiJointStoreDataHandleMessageInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scDataHandleFailId;

    public String getScDataHandleFailId() {
        return scDataHandleFailId;
    }

    public void setScDataHandleFailId(String scDataHandleFailId) {
        this.scDataHandleFailId = scDataHandleFailId;
    }
}
