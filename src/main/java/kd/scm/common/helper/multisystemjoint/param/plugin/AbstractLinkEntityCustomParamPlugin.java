/*
 * Plugin base that maps bills of the execute entity to linked bills of the scene entity through a
 * link bill node. initEntityLinkInfoVar must run first, because getCallRefDynamicObjects looks up
 * the node by the stored id. The lookup reads each bill's target link field from storage. It then
 * loads the scene bills whose source link field holds one of those values.
 */
package kd.scm.common.helper.multisystemjoint.param.plugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.businesstracking.SRMLinkBillNodeHelper;
import kd.scm.common.helper.businesstracking.domain.BillLinkRelationParam;

/**
 * 自定义参数插件-关联实体：按连接单据节点取场景实体的单据
 */
public abstract class AbstractLinkEntityCustomParamPlugin extends AbstractCustomParamPlugin {

    /**
     * Null until initEntityLinkInfoVar sets it.
     */
    private String linkConfigId;

    public final void initEntityLinkInfoVar(String linkConfigId) {
        this.linkConfigId = linkConfigId;
    }

    /**
     * The scene-entity bills linked to the given execute-entity bills: the node's source key on
     * the scene side equals its target key on the execute side.
     */
    public List<DynamicObject> getCallRefDynamicObjects(List<DynamicObject> dynamicObjects) {
        DynamicObject linkBillNode = SRMLinkBillNodeHelper.getLinkBillNode(linkConfigId);
        // The node's name field holds JSON, parsed into the class named by
        // definelink.paramtypeclass. Only its target link field key is used below.
        BillLinkRelationParam linkRelationParam = (BillLinkRelationParam) JSONObject.parseObject(linkBillNode.getString("name"),
                TypesContainer.getOrRegister(linkBillNode.getString("definelink.paramtypeclass")));
        String fullSourceKey = SRMLinkBillNodeHelper.getFullLinkFiledKey(linkBillNode);
        String fullTargetKey = SRMLinkBillNodeHelper.getFullFiledKey(
                EntityMetadataCache.getDataEntityType(getEntityNumber()), linkRelationParam.getTargetLinkFiledKey());
        // Only primary keys are kept, so the link values come from the stored bills, not from the
        // objects passed in.
        List<Object> billIds = new ArrayList<>(dynamicObjects.size());
        for (DynamicObject bill : dynamicObjects) {
            billIds.add(bill.getPkValue());
        }
        List<Object> linkValues = new ArrayList<>(16);
        // The field is aliased as linkvalue so every row can be read by one fixed name, whatever
        // the field path. The try block closes the DataSet.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("", getEntityNumber(), fullTargetKey + " linkvalue",
                new QFilter[]{new QFilter("id", "in", billIds)}, "id")) {
            for (Row row : dataSet) {
                linkValues.add(row.get("linkvalue"));
            }
        }
        // Only id is loaded. Example: bills 1 and 2 whose target field holds A and B load every
        // scene bill whose source field is A or B; a value that repeats just repeats in the
        // filter.
        return Arrays.asList(BusinessDataServiceHelper.load(getSceneEntityNumber(), "id",
                new QFilter[]{new QFilter(fullSourceKey, "in", linkValues)}));
    }
}
