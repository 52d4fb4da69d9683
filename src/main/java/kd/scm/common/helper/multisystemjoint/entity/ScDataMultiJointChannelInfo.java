/*
 * Holds a channel's id, number and name with its scheme entries; MultiDataChannelHelper shares one
 * instance among all bills that resolve to the same channel in a lookup, so changing one bill's
 * info changes them all.
 */
package kd.scm.common.helper.multisystemjoint.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A joint data channel with its execute scheme entries.
 */
public class ScDataMultiJointChannelInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String channelId;

    private String channelNumber;

    private String channelName;

    private List<ScMultiExecuteSchemeEntryInfo> schemeEntries;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(String channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public List<ScMultiExecuteSchemeEntryInfo> getSchemeEntries() {
        return schemeEntries;
    }

    /**
     * Stores the list as given; assembleChannelInfo passes one entry per channel row, in row
     * order.
     */
    public void setSchemeEntries(List<ScMultiExecuteSchemeEntryInfo> schemeEntries) {
        this.schemeEntries = schemeEntries;
    }
}
