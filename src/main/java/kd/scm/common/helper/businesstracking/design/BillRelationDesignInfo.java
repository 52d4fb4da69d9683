/*
 * Describes one bill entity in a relation scheme link: the entity and link field are fixed at
 * construction, while the execute entity, full field path, field type, entry key and entry flag
 * are filled in later by setters. While tracking, the ids of the bills reached on this side build
 * up in an ordered set that callers read and extend directly.
 */
package kd.scm.common.helper.businesstracking.design;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * One side of a scheme link: the bill entity, the field it links by, and the ids of the bills
 * reached on this side while tracking.
 */
public class BillRelationDesignInfo {

    /**
     * 主单据实体
     */
    private final String majorEntityNumber;

    /**
     * 关联字段
     */
    private final String linkFiledKey;

    /**
     * 执行单据实体
     */
    private String executeEntityNumber;

    /**
     * 关联字段全路径
     */
    private String fullFiledKey;

    /**
     * 关联字段属性类型
     */
    private Class<?> fieldKeyClass;

    /**
     * 分录标识
     */
    private String entryNumber;

    /**
     * 是否分录维度
     */
    private boolean entryDim;

    /**
     * 单据id，按加入顺序
     */
    private final Collection<Long> billIds = new LinkedHashSet<>();

    /**
     * Only the major entity and link field are set here; every other property stays null or false
     * until its setter runs.
     */
    public BillRelationDesignInfo(String majorEntityNumber, String linkFiledKey) {
        this.majorEntityNumber = majorEntityNumber;
        this.linkFiledKey = linkFiledKey;
    }

    public String getMajorEntityNumber() {
        return majorEntityNumber;
    }

    public String getLinkFiledKey() {
        return linkFiledKey;
    }

    public String getExecuteEntityNumber() {
        return executeEntityNumber;
    }

    public void setExecuteEntityNumber(String executeEntityNumber) {
        this.executeEntityNumber = executeEntityNumber;
    }

    public String getFullFiledKey() {
        return fullFiledKey;
    }

    public void setFullFiledKey(String fullFiledKey) {
        this.fullFiledKey = fullFiledKey;
    }

    public Class<?> getFieldKeyClass() {
        return fieldKeyClass;
    }

    public void setFieldKeyClass(Class<?> fieldKeyClass) {
        this.fieldKeyClass = fieldKeyClass;
    }

    public String getEntryNumber() {
        return entryNumber;
    }

    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }

    public boolean isEntryDim() {
        return entryDim;
    }

    public void setEntryDim(boolean entryDim) {
        this.entryDim = entryDim;
    }

    /**
     * A duplicate id is ignored and its first position kept; the set also accepts a null id.
     */
    public void addBillId(Long billId) {
        billIds.add(billId);
    }

    /**
     * Same set rules as addBillId; a null collection makes addAll throw.
     */
    public void addAllBillIds(Collection<Long> ids) {
        billIds.addAll(ids);
    }

    /**
     * Returns the backing set itself, not a copy, so changes made by the caller alter this info.
     */
    public Collection<Long> getBillIds() {
        return billIds;
    }
}
