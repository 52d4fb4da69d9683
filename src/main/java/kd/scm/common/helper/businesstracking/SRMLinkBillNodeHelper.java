/*
 * Reads link-node records and resolves the field keys that a field-based bill link matches on.
 * getFullLinkFiledKey parses a node's configuration into the parameter class named by its link
 * definition. For field links, it turns the origin field into a full key through getFullFiledKey,
 * which finds the property through getDataEntityProperty.
 */
package kd.scm.common.helper.businesstracking;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.common.helper.businesstracking.domain.BillLinkRelationParam;
import kd.scm.common.helper.businesstracking.domain.BillRelationParam;

public final class SRMLinkBillNodeHelper {

    /**
     *  加载连接单据
     */
    public static DynamicObject getLinkBillNode(final String linkNodeId) {
        // Cached load of the pbd_linkbillnode record with this id.
        return BusinessDataServiceHelper.loadSingleFromCache("pbd_linkbillnode", new QFilter[]{
                new QFilter("id", "=", linkNodeId)});
    }

    public static String getFullLinkFiledKey(final DynamicObject linkBillNode) {
        final String executelinkconfig =linkBillNode.getString("name");
        final String paramTypeClass = linkBillNode.getString("definelink.paramtypeclass");
        final Class<?> billRelationParamClass = TypesContainer.getOrRegister(paramTypeClass);
        // The node's name field is parsed as the JSON configuration; only a field-link parameter
        // produces a key, and any other parameter type returns null.
        BillRelationParam billRelationParam = (BillRelationParam) JSONObject.parseObject(executelinkconfig, billRelationParamClass);
        String fullLinkFiledKey = null;
        if (billRelationParam instanceof BillLinkRelationParam) {
            final String sourceEntityNumber = linkBillNode.getString("sourceentity.number");
            final MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceEntityNumber);
            final String originLinkFiledKey = ((BillLinkRelationParam) billRelationParam).getOriginLinkFiledKey();
            fullLinkFiledKey = getFullFiledKey(sourceEntityType, originLinkFiledKey);
        }
        return fullLinkFiledKey;
    }

    /**
     * 获取完整字段属性key
     */
    public static String getFullFiledKey(final MainEntityType mainEntityType, final String linkFiledKey) {
        IDataEntityProperty dynamicProperty = getDataEntityProperty(mainEntityType, mainEntityType.getName(), linkFiledKey);
        String fullFiledKey = null;
        // A field whose parent is exactly an entry type gets that entry's name as a prefix, so qty
        // in entry materialentry gives materialentry.qty, while header fields keep their bare
        // name. The field must resolve, because the property is dereferenced without a check.
        if (dynamicProperty.getParent().getClass().equals(EntryType.class)) {
            fullFiledKey = dynamicProperty.getParent().getName() + '.' + dynamicProperty.getName();
        } else {
            fullFiledKey = dynamicProperty.getName();
        }
        return fullFiledKey;
    }

    public static IDataEntityProperty getDataEntityProperty(final MainEntityType mainEntityType,
                                                            final String entityName, final String filedKey) {
        IDataEntityProperty property = null;
        final List<ISimpleProperty> pkList = mainEntityType.getPkList();
        mainEntityType.getAllEntities();
        // Primary keys match on both parent name and field name, so the main entity's id is found
        // when entityName is the main entity name; if several keys match, the last one wins.
        for (ISimpleProperty simpleProperty : pkList) {
            if (entityName.equals(simpleProperty.getParent().getName()) && simpleProperty.getName().equals(filedKey)) {
                property = simpleProperty;
            }
        }
        // Otherwise the field is looked up by key among all fields, and the result stays null when
        // neither search finds it.
        if (property == null) {
            property = (IDataEntityProperty) mainEntityType.getAllFields().get(filedKey);
        }
        return property;
    }




}
