/*
 * Turns a stored bill relation scheme into the structures used for business tracking.
 * assembleBillDesignSchemeData walks the scheme's entry rows and, for each source bill entity
 * number, builds link descriptions whose source and target sides say which entity, entry and field
 * to match on. assembleEntityGraphMap builds a plain source-to-targets adjacency from the same
 * rows, and getBillRelationGraphSet maps each row's source entity id to its sequence.
 * getBillRelationCache loads the enabled scheme record that the others consume, and field keys are
 * resolved through SRMLinkBillNodeHelper.
 */
package kd.scm.common.helper.businesstracking;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.businesstracking.design.BillRelationDesignInfo;
import kd.scm.common.helper.businesstracking.design.BillRelationDesignLinkInfo;
import kd.scm.common.helper.businesstracking.domain.BillBotpRelationParam;
import kd.scm.common.helper.businesstracking.domain.BillLinkRelationParam;
import kd.scm.common.helper.businesstracking.domain.BillRelationParam;

public final class SRMBillRelationSchemeHelper {


    /**
     *  由单据关联方案加载优先级图
     */
    public static LinkedHashMap<String, Collection<BillRelationDesignLinkInfo>> assembleBillDesignSchemeData(final DynamicObject executebillrelation) {
        // Insertion order follows the scheme's entry rows, so callers iterating the result see
        // source entities in row order; a null scheme yields this empty map.
        final LinkedHashMap<String, Collection<BillRelationDesignLinkInfo>> billRelationSchemeInfoMap = new LinkedHashMap<>(32);
        if (executebillrelation != null) {
            // 单据关联方案->>单据实体关联次序
            final DynamicObjectCollection entryentity = executebillrelation.getDynamicObjectCollection("entryentity");
            final boolean isEntryDim = executebillrelation.getBoolean("isentrydim");
            for (DynamicObject row : entryentity
            ) {
                // 来源单据实体
                final DynamicObject sourceentity = row.getDynamicObject("sourceentity");
                // Stays null for rows with no source entity, and such rows add no key to the
                // result.
                Collection<BillRelationDesignLinkInfo> stepDirectInfo = null;
                if (sourceentity != null) {
                    // 单据实体关联设置
                    final DynamicObjectCollection targetRows = row.getDynamicObjectCollection("targetentryentity");
                    // A fresh list is made for each source row and stored even when no target row
                    // qualifies, so a source entity whose targets are all unconfigured still maps
                    // to an empty collection.
                    stepDirectInfo = new LinkedList<>();
                    for (DynamicObject targetRow : targetRows
                    ) {
                        // 关联实体
                        DynamicObject targetentity = targetRow.getDynamicObject("targetentity");
                        // 关联节点
                        DynamicObject definelink = targetRow.getDynamicObject("definelink");
                        // 执行关联配置
                        String executelinkconfig = targetRow.getString("executelinkconfig");
                        // A target row is used only when it names a target entity, carries a
                        // non-blank link configuration and also has a link node; otherwise it is
                        // left out of the list without any error.
                        if ((targetentity != null && executelinkconfig != null && !executelinkconfig.trim().isEmpty())) {
                            final String sourceEntityNumber = sourceentity.getString("number");
                            final String targetEntityNumber = targetentity.getString("number");
                            if (definelink != null) {
                                BillRelationDesignInfo sourceInfo = null;
                                BillRelationDesignInfo targetInfo = null;
                                // 根据关联节点找到节点关联实现
                                final String paramTypeClass = definelink.getString("paramtypeclass");
                                // The link node names the concrete parameter class and the JSON
                                // configuration is parsed into it, so the same text column can
                                // yield a field-link parameter or a conversion-tracking parameter.
                                final Class<?> billRelationParamClass = TypesContainer.getOrRegister(paramTypeClass);
                                BillRelationParam billRelationParam = (BillRelationParam) JSONObject.parseObject(executelinkconfig, billRelationParamClass);
                                // Field link: both sides match on a configured field, whose full
                                // key is prefixed with the entry name when the field sits in an
                                // entry, and the property's runtime class is kept so values can be
                                // handled by type.
                                if (billRelationParam instanceof BillLinkRelationParam) {
                                    final MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
                                    final MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceEntityNumber);
                                    // 关联字段配置
                                    final String originLinkFiledKey = ((BillLinkRelationParam) billRelationParam).getOriginLinkFiledKey();
                                    final String targetLinkFiledKey = ((BillLinkRelationParam) billRelationParam).getTargetLinkFiledKey();
                                    final String fullOriginFiledKey = SRMLinkBillNodeHelper.getFullFiledKey(sourceEntityType, originLinkFiledKey);
                                    final IDataEntityProperty sourceFieldKeyType = SRMLinkBillNodeHelper.getDataEntityProperty(sourceEntityType, sourceEntityNumber, originLinkFiledKey);
                                    final String fullTargetFiledKey = SRMLinkBillNodeHelper.getFullFiledKey(targetEntityType, targetLinkFiledKey);
                                    final IDataEntityProperty targetFieldKeyType = SRMLinkBillNodeHelper.getDataEntityProperty(targetEntityType, targetEntityNumber, targetLinkFiledKey);
                                    sourceInfo = new BillRelationDesignInfo(sourceEntityNumber, originLinkFiledKey);
                                    targetInfo = new BillRelationDesignInfo(targetEntityNumber, targetLinkFiledKey);
                                    targetInfo.setExecuteEntityNumber(targetEntityNumber);
                                    sourceInfo.setExecuteEntityNumber(sourceEntityNumber);
                                    targetInfo.setFullFiledKey(fullTargetFiledKey);
                                    targetInfo.setFieldKeyClass(targetFieldKeyType.getClass());
                                    sourceInfo.setFullFiledKey(fullOriginFiledKey);
                                    sourceInfo.setFieldKeyClass(sourceFieldKeyType.getClass());
                                    // Entry numbers are recorded only when the scheme works at
                                    // entry level; otherwise both sides stay at bill header level.
                                    if (isEntryDim) {
                                        targetInfo.setEntryNumber(billRelationParam.getTargetEntry());
                                        targetInfo.setEntryDim(true);
                                        sourceInfo.setEntryNumber(billRelationParam.getSourceEntry());
                                        sourceInfo.setEntryDim(true);
                                    }
                                } else if (billRelationParam instanceof BillBotpRelationParam) {
                                    // Conversion-tracking link: both sides key on id, which
                                    // becomes the entry's id in entry dimension (source entry
                                    // materialentry gives materialentry.id) and the header id
                                    // otherwise. The executing entities are taken from the
                                    // parameter rather than from the row's entities.
                                    sourceInfo = new BillRelationDesignInfo(sourceEntityNumber, "id");
                                    targetInfo = new BillRelationDesignInfo(targetEntityNumber, "id");
                                    if (isEntryDim) {
                                        sourceInfo.setFullFiledKey(billRelationParam.getSourceEntry() + ".id");
                                        targetInfo.setFullFiledKey(billRelationParam.getTargetEntry() + ".id");
                                        sourceInfo.setEntryDim(true);
                                        targetInfo.setEntryDim(true);
                                    } else {
                                        sourceInfo.setFullFiledKey("id");
                                        targetInfo.setFullFiledKey("id");
                                    }
                                    sourceInfo.setExecuteEntityNumber(((BillBotpRelationParam) billRelationParam).getExecuteSourceEntity());
                                    targetInfo.setExecuteEntityNumber(((BillBotpRelationParam) billRelationParam).getExecuteTargetEntity());
                                    sourceInfo.setEntryNumber(billRelationParam.getSourceEntry());
                                    targetInfo.setEntryNumber(billRelationParam.getTargetEntry());
                                }
                                // The link node's id travels with the link, and
                                // SRMBusinessTrackerExecuteHelper picks its lookup strategy from
                                // this id.
                                BillRelationDesignLinkInfo targetDesignNodeInfo = new BillRelationDesignLinkInfo(sourceInfo, targetInfo, definelink.getString("id"));
                                stepDirectInfo.add(targetDesignNodeInfo);
                            }
                        }
                    }
                    // A later row with the same source entity number replaces the earlier list
                    // here, whereas assembleEntityGraphMap keeps the first.
                    billRelationSchemeInfoMap.put(sourceentity.getString("number"), stepDirectInfo);
                }
            }
        }
        return billRelationSchemeInfoMap;
    }

    /**
     *  由单据关联方案设置有向图
     */
    public static Map<String, Collection<String>> assembleEntityGraphMap(final DynamicObject executebillrelation) {
        // Keys follow row order, and a null scheme gives an empty map.
        final Map<String, Collection<String>> entityGraphMap = new LinkedHashMap<>(16);
        if (executebillrelation != null) {
            // 单据关联方案->>单据实体关联次序
            final DynamicObjectCollection entryentity = executebillrelation.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : entryentity
            ) {
                // 来源单据实体
                final DynamicObject sourceentity = row.getDynamicObject("sourceentity");
                // Rows without a source entity add no node, as in the scheme-data map.
                if (sourceentity == null) {
                    continue;
                }
                // 单据实体关联设置
                final DynamicObjectCollection targetRows = row.getDynamicObjectCollection("targetentryentity");
                // Target rows without a target entity are skipped; every other target row
                // contributes its number.
                Collection<String> refEntity = new LinkedList<>();
                for (DynamicObject targetRow : targetRows
                ) {
                    // 关联实体
                    DynamicObject targetentity = targetRow.getDynamicObject("targetentity");
                    if (targetentity != null) {
                        refEntity.add(targetentity.getString("number"));
                    }
                }
                // putIfAbsent keeps the first row's targets when two rows share a source entity
                // number; unlike the scheme-data map, a target is listed even without a link node
                // or configuration.
                entityGraphMap.putIfAbsent(sourceentity.getString("number"),refEntity);
            }
        }
        return entityGraphMap;
    }


    /**
     * Maps each entry row's source entity id to that row's seq value in row order, and a repeated
     * source id keeps the last row's seq. The scheme must not be null, because its entry
     * collection is read without a check.
     */
    public static Map<String,Integer> getBillRelationGraphSet(final DynamicObject executebillrelation) {
        final Map<String, Integer> billrelationgraphset = new LinkedHashMap<>();
        final DynamicObjectCollection entryentity = executebillrelation.getDynamicObjectCollection("entryentity");
        for (DynamicObject row : entryentity
        ) {
            Integer seq = row.getInt("seq");
            billrelationgraphset.put(row.getString("sourceentity.id"), seq);
        }
        return billrelationgraphset;
    }

    /**
     * Looks the scheme up through the pbd_executetracking cache by id and matches only records
     * whose enable flag is 1.
     */
    public static DynamicObject getBillRelationCache(final String executebillrelationid) {
        return BusinessDataServiceHelper.loadSingleFromCache("pbd_executetracking", new QFilter[]{
                new QFilter("id", "=", executebillrelationid).and(new QFilter("enable", "=", "1"))});
    }

}
