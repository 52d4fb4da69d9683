/*
 * Pairs the source side and target side of a scheme with the link node joining them; the link
 * values that tie the sides together stay null until a caller sets them.
 */
package kd.scm.common.helper.businesstracking.design;

import java.util.Set;

/**
 * A directed scheme link from a source bill to a target bill through a link node.
 */
public class BillRelationDesignLinkInfo {

    private final BillRelationDesignInfo sourceInfo;

    private final BillRelationDesignInfo targetInfo;

    /**
     * 关联节点id
     */
    private final String defineLink;

    /**
     * 关联值，如订单分录id
     */
    private Set<Object> linkValues;

    /**
     * The sides and the link node are fixed here; only the link values can change later.
     */
    public BillRelationDesignLinkInfo(BillRelationDesignInfo sourceInfo, BillRelationDesignInfo targetInfo,
            String defineLink) {
        this.sourceInfo = sourceInfo;
        this.targetInfo = targetInfo;
        this.defineLink = defineLink;
    }

    public BillRelationDesignInfo getSourceInfo() {
        return sourceInfo;
    }

    public BillRelationDesignInfo getTargetInfo() {
        return targetInfo;
    }

    public String getDefineLink() {
        return defineLink;
    }

    public Set<Object> getLinkValues() {
        return linkValues;
    }

    /**
     * Stores the set as given, without copying.
     */
    public void setLinkValues(Set<Object> linkValues) {
        this.linkValues = linkValues;
    }
}
