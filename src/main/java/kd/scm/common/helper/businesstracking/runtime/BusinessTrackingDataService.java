/*
 * Turns a link-bill node configuration record into a flat string map for business tracking. The id
 * overload reads the record from the cache and passes it to the record overload, or returns an
 * empty map when the cache has nothing. The record overload copies the ids of the record, its
 * entities and its link definition. It then deserializes JSON kept in the record's name field into
 * the class named by the definition's paramtypeclass. That class decides the link keys: field
 * links give short and full field keys, and conversion links use id everywhere.
 */
package kd.scm.common.helper.businesstracking.runtime;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.businesstracking.SRMLinkBillNodeHelper;
import kd.scm.common.helper.businesstracking.domain.BillBotpRelationParam;
import kd.scm.common.helper.businesstracking.domain.BillLinkRelationParam;
import kd.scm.common.helper.businesstracking.domain.BillRelationParam;

final class BusinessTrackingDataService {

    /**
     * The result is a fresh mutable map, so callers may add to it; a cache miss yields it empty
     * rather than null.
     */
    public Map<String, String> parseLinkBillConfigMap(String linkConfigId) {
        Map<String, String> linkBillNodeConfigMap = new HashMap<>(64);
        DynamicObject linkBillNodeCache = this.loadLinkBillConfigCache(linkConfigId);
        if (linkBillNodeCache != null) {
            linkBillNodeConfigMap.putAll(this.parseLinkBillConfigMap(linkBillNodeCache));
        }
        return linkBillNodeConfigMap;
    }

    /**
     * Expects a loaded pbd_linkbillnode record with its source entity, target entity and link
     * definition references filled. The keys sourceFiledKey, targetLinkFiledKey, fullSourceKey and
     * fullTargetKey are present only when the parsed parameter is one of the two known subclasses.
     */
    public Map<String, String> parseLinkBillConfigMap(DynamicObject linkBillConfigCache) {
        Map<String, String> linkBillNodeConfigMap = new HashMap<>(64);
        linkBillNodeConfigMap.put("id", linkBillConfigCache.getString("id"));
        linkBillNodeConfigMap.put("number", linkBillConfigCache.getString("id"));
        String sourceEntityNumber = linkBillConfigCache.getString("sourceentity.id");
        // The entity reference's id serves as the metadata key; the type is used further down only
        // to expand field keys.
        MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceEntityNumber);
        linkBillNodeConfigMap.put("sourceentity", sourceEntityNumber);
        String targetEntityNumber = linkBillConfigCache.getString("targetentity.id");
        MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetEntityNumber);
        linkBillNodeConfigMap.put("targetentity", targetEntityNumber);
        linkBillNodeConfigMap.put("definelink", linkBillConfigCache.getString("definelink.id"));
        DynamicObject definelink = linkBillConfigCache.getDynamicObject("definelink");
        String executelinkconfig = linkBillConfigCache.getString("name");
        String paramTypeClass = definelink.getString("paramtypeclass");
        // Resolves the parameter class from the name stored on the link definition; the cast on
        // the next line needs it to extend BillRelationParam.
        Class<?> billRelationParamClass = TypesContainer.getOrRegister(paramTypeClass);
        BillRelationParam billRelationParam = (BillRelationParam)JSONObject.parseObject(executelinkconfig, billRelationParamClass);
        if (billRelationParam instanceof BillLinkRelationParam) {
            String originLinkFiledKey = ((BillLinkRelationParam)billRelationParam).getOriginLinkFiledKey();
            linkBillNodeConfigMap.put("sourceFiledKey", originLinkFiledKey);
            String targetLinkFiledKey = ((BillLinkRelationParam)billRelationParam).getTargetLinkFiledKey();
            linkBillNodeConfigMap.put("targetLinkFiledKey", targetLinkFiledKey);
            String fullOriginFiledKey = SRMLinkBillNodeHelper.getFullFiledKey(sourceEntityType, originLinkFiledKey);
            String fullTargetFiledKey = SRMLinkBillNodeHelper.getFullFiledKey(targetEntityType, targetLinkFiledKey);
            linkBillNodeConfigMap.put("fullSourceKey", fullOriginFiledKey);
            linkBillNodeConfigMap.put("fullTargetKey", fullTargetFiledKey);
        } else if (billRelationParam instanceof BillBotpRelationParam) {
            // Conversion links are matched on bill id, so all four keys are id.
            linkBillNodeConfigMap.put("sourceFiledKey", "id");
            linkBillNodeConfigMap.put("targetLinkFiledKey", "id");
            linkBillNodeConfigMap.put("fullSourceKey", "id");
            linkBillNodeConfigMap.put("fullTargetKey", "id");
        }
        return linkBillNodeConfigMap;
    }

    /**
     * Reads one pbd_linkbillnode record by id through the platform's business data cache instead
     * of a direct query.
     */
    public DynamicObject loadLinkBillConfigCache(String linkConfigId) {
        return BusinessDataServiceHelper.loadSingleFromCache(linkConfigId, "pbd_linkbillnode");
    }

}
