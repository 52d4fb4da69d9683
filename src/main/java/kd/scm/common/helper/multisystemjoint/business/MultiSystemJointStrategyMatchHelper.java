/*
 * Reads joint data channel settings for business objects. It checks whether an entity persists the
 * channel field and reads each bill's channel id into a map keyed by bill id. It also loads the
 * enabled filter formula per strategy group for an entity and keeps the ids of objects a formula
 * accepts. The methods share no state; each call reads metadata, data or the pbd_strategyconfig
 * table afresh.
 */
package kd.scm.common.helper.multisystemjoint.business;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.formula.FormulaEngine;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.store.SRMStoreExceptionTraceHelper;

public final class MultiSystemJointStrategyMatchHelper {
    private static final Log log = LogFactory.getLog(MultiSystemJointStrategyMatchHelper.class);

    public static final String JOINTDATACHANNELID = "jointdatachannelid";

    /**
     * Returns true only when the entity's fields include jointdatachannelid and that field is not
     * marked to be ignored by the database; an entity with no fields gives false.
     */
    public static boolean isContainJointDataChannelFiled(String entityNumber){
        boolean checkFlag = false;
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        if (allFields != null && !allFields.isEmpty()){
            IDataEntityProperty dataEntityProperty = allFields.get(JOINTDATACHANNELID);
            if (dataEntityProperty != null && !dataEntityProperty.isDbIgnore()){
                checkFlag = true;
            }
        }

        return checkFlag;
    }


    /**
     * 获取当前对象的默认协同通道策略
     */
    public static Map<Long, String> getDefaultStrategy(DynamicObjectCollection dynamicObjectCollection){
        // LinkedHashMap keeps the collection's order; a repeated id keeps its first position but
        // takes the last bill's value.
        Map<Long, String> resultMap = new LinkedHashMap<>(dynamicObjectCollection.size());
        for (DynamicObject bill : dynamicObjectCollection) {
            Long billId = bill.getLong("id");
            resultMap.put(billId, getSingleDefaultStrategy(bill, JOINTDATACHANNELID));
        }
        log.debug("resultMap:{}", SerializationUtils.toJsonString(resultMap));
        return resultMap;
    }

    /**
     * 获取当前对象的默认协同通道策略
     */
    public static Map<Long, String> getDefaultStrategy(List<DynamicObject> dynamicObjects, String keyField, String jointChannelField){
        // Works like the overload above, but the caller names both the key field and the channel
        // field.
        Map<Long, String> resultMap = new LinkedHashMap<>(dynamicObjects.size());
        for (DynamicObject bill : dynamicObjects) {
            Long billId = bill.getLong(keyField);
            resultMap.put(billId, getSingleDefaultStrategy(bill, jointChannelField));
        }
        log.debug("resultMap:{}", SerializationUtils.toJsonString(resultMap));
        return resultMap;
    }


    /**
     * Null or whitespace-only values become "", while other values come back untrimmed, so " 7 "
     * stays " 7 ". A RuntimeException while reading the field is saved as warning data, and the
     * result stays "".
     */
    public static String getSingleDefaultStrategy(DynamicObject bill, String jointChannelField){
        String jointdatachannelid = "";
        try {
            jointdatachannelid = bill.getString(jointChannelField);
            if (jointdatachannelid == null || jointdatachannelid.trim().isEmpty()){
                jointdatachannelid = "";
            }
        }catch (RuntimeException runtimeException){
            SRMStoreExceptionTraceHelper.saveWarnData(runtimeException);
        }
        return jointdatachannelid;
    }

    public static Map<String, String> getFilterStrategy(String entityNumber){
        // The capacity of 1024 only presizes the map; groups are added in the order the grouped
        // DataSet returns them.
        Map<String, String> map = new LinkedHashMap<>(1024);

        // Only enabled rows for the given entity are read, with the tag column aliased as
        // filterformula; try-with-resources closes both DataSets.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("", "pbd_strategyconfig",
                "filterformula_tag filterformula,group",
                new QFilter[]{new QFilter("entity", "=", entityNumber).and(new QFilter("enable", "=", "1"))},
                "id");
             DataSet dataSetGroup = dataSet.groupBy(new String[]{"group", "filterformula"}).finish()) {

            // Grouping on both columns yields distinct (group, formula) pairs. If one group has
            // several formulas, each put overwrites the previous one, so only the last formula
            // read stays.
            while (dataSetGroup.hasNext()) {
                Row row = dataSetGroup.next();
                String group = row.getString("group");
                String filterformula = row.getString("filterformula");
                map.put(group, filterformula);
            }
        }
        return map;
    }


    /**
     * A blank expression keeps every object's id; otherwise only ids whose formula evaluates to
     * true are kept. Input order and duplicates are preserved.
     */
    public static List<Long> filterData(String entityNumber, List<DynamicObject> dynamicObjects, String filterExpression){
        List<Long> filterValues = new ArrayList<>(dynamicObjects.size());

        for (DynamicObject dynamicObject : dynamicObjects) {
            if (StringUtils.isBlank(filterExpression)) {
                filterValues.add(dynamicObject.getLong("id"));
            } else {
                // 表达式解析类，解析表达式
                MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
                // Metadata and a row model are built again for every object, and the row context
                // is set to the current object so variables read its values.
                RowDataModel rowDataModel = new RowDataModel(entityType.getName(), entityType);
                rowDataModel.setRowContext(dynamicObject);
                ExpressionParameter expressionParameter = new ExpressionParameter(filterExpression, rowDataModel);
                // Each variable named in the expression is read from the current row; for "qty>0",
                // params gets qty with this row's value.
                Set<String> vars = expressionParameter.getBOSExpression().getVars();
                Map<String, Object> params = new HashMap<>(16);
                for (String varName : vars) {
                    Object value = rowDataModel.getValue(varName);
                    params.put(varName, value);
                }
                // The formula result is cast to Boolean, so the expression has to yield a boolean.
                if ((Boolean) FormulaEngine.execExcelFormula(filterExpression, params)) {
                    filterValues.add(dynamicObject.getLong("id"));
                }
            }
        }

        return filterValues;
    }
}
