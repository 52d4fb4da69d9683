/*
 * Base class for custom parameter plugins that read source documents and build integration
 * parameters. Callers set its state through initializeOperationResult, initEntityInfoVar and
 * optionally initValuePropertyAndOptionVar; the entity number must be set before either query
 * method runs. assembleCallJointParam runs the subclass's assembleJointParam only when
 * verifyEnable accepts the documents. queryDynamicObjects selects id, the number key and any
 * subclass properties, grouping the rows when getGroupKeys returns keys, while loadDynamicObjects
 * loads full entity objects. Subclasses customise behaviour by overriding the protected hooks.
 */
package kd.scm.common.helper.multisystemjoint.param.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.param.MultiCustomParam;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;

/**
 * 自定义采集/回写数据插件-抽象类
 *
 */
public abstract class AbstractCustomParamPlugin implements ICustomParamPlugin {
    /**
     * 日志记录器
     **/
    protected Log logger = LogFactory.getLog(AbstractCustomParamPlugin.class);
    /**
     * SC集成执行结构
     **/
    private MultiDataHandleResult scDataHandleResult;
    /**
     * SC集成通道表信息
     **/
    private ScDataMultiJointChannelInfo scDataMultiJointChannelInfo;

    /**
     * 自定义参数配置对象
     **/
    private MultiCustomParam multiCustomParam;
    /**
     * 动作实体
     */
    private String entityNumber;
    /**
     * 场景动作实体
     */
    private String sceneEntityNumber;

    /**
     * Null until initValuePropertyAndOptionVar or setValueProperty assigns it.
     */
    private String valueProperty;

    /**
     * Options only accumulate here, and the set collapses duplicates, so repeated init calls add
     * to earlier options.
     */
    private final Set<String> valueOptions=new HashSet<>(16);
    /**
     * 初始化集成通道信息、集成结果信息以及自定义参数配置
     *
     * @param scDataMultiJointChannelInfo SC集成通道信息
     * @param scDataHandleResult SC集成结果信息
     * @param multiCustomParam 自定义参数配置对象
     */
    public final void initializeOperationResult(ScDataMultiJointChannelInfo scDataMultiJointChannelInfo,
        MultiDataHandleResult scDataHandleResult, MultiCustomParam multiCustomParam) {
        // References are kept as passed, and the getters below return these same objects.
        this.scDataMultiJointChannelInfo = scDataMultiJointChannelInfo;
        this.scDataHandleResult = scDataHandleResult;
        this.multiCustomParam = multiCustomParam;
        // Serialization happens only when info logging is on, so it adds no cost otherwise.
        if (logger.isInfoEnabled()) {
            logger.info("AbstractCustomParamPlugin#scDataChannelInfo:{},scDataHandleResult:{}",
                SerializationUtils.toJsonString(scDataMultiJointChannelInfo),
                SerializationUtils.toJsonString(scDataHandleResult));
        }
    }
    
    /**
     * Both query methods read the entity number, so this must run before them.
     */
    public final void initEntityInfoVar(String entityNumber,String sceneEntityNumber) {
        this.entityNumber=entityNumber;
        this.sceneEntityNumber=sceneEntityNumber;
    }
    
    /**
     * Blank or whitespace-only values are ignored and leave any earlier value in place; a
     * non-blank value is stored untrimmed, so " amt " is kept with its spaces.
     */
    public void initValuePropertyAndOptionVar(Map<String,String> customConfigMap) {
        String valueProperty = customConfigMap.get("valueproperty");
        if(valueProperty!=null && !valueProperty.trim().isEmpty()) {
            this.valueProperty=valueProperty;
        }
        String valueOption = customConfigMap.get("valueoption");
        if(valueOption!=null && !valueOption.trim().isEmpty()) {
            addValueOption(valueOption);
        }
    }
    
    /**
     * The default adds no extra fields, so the query selects only id and the number key.
     */
    protected Collection<String> getProperty(){
        return new HashSet<>();
    }
    
    /**
     * Null or empty means the ungrouped query path.
     */
    protected Set<String> getGroupKeys() {
        return null;
    }
    
    /**
     * Returning false makes assembleCallJointParam return null without calling assembleJointParam.
     */
    protected Boolean verifyEnable(List<DynamicObject> dynamicObjects) {
        return Boolean.TRUE;
    }

    /**
     * 获取数据源对象（默认：查询）
     *
     * @param pkIds pkId列表
     * @return 数据源对象列表
     */
    public List<DynamicObject> getDynamicObjects(Long[] pkIds) {
        return this.queryDynamicObjects(pkIds);
    }
    
    /**
     * Always added to the selected fields, so it must name a field of the entity.
     */
    public String getNumberKey() {
        return "billno";
    }
    
    /**
     * pkIds must be non-null, since its length sizes the list.
     */
    protected final List<DynamicObject> queryDynamicObjects(Long[] pkIds) {
        List<DynamicObject> dynamicObjects=new ArrayList<>(pkIds.length);
        Set<String> propertySet=new HashSet<>();
        propertySet.add("id");
        propertySet.add(this.getNumberKey());
        // The set removes duplicates: getProperty returning {"billno","org"} yields the three
        // fields id, billno and org, in an order HashSet does not fix.
        propertySet.addAll(this.getProperty());
        String selectProperty = StringUtils.join(propertySet.toArray(new String[0]),",");
        Set<String> groupKeys = this.getGroupKeys();
        QFilter qFilter=new QFilter("id","in",pkIds);
        if(groupKeys!=null && groupKeys.size()>0) {
            ORM orm=ORM.create();
            try(DataSet dataSet=QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), this.getEntityNumber(), selectProperty, new QFilter[] {qFilter}, "id");){
                // These adds change the set the subclass returned, so getGroupKeys must return a
                // mutable set; id and the number key always join the grouping.
                groupKeys.add("id");
                groupKeys.add(this.getNumberKey());
                // Both data sets are closed by try-with-resources once their rows are copied into
                // plain objects.
                try(DataSet groupDataSet = dataSet.groupBy(groupKeys.toArray(new String[0])).finish()){
                    dynamicObjects.addAll(orm.toPlainDynamicObjectCollection(groupDataSet));
                }
            }
        }else {
            // Ungrouped rows are returned ordered by id.
            dynamicObjects.addAll(QueryServiceHelper.query(this.getEntityNumber(),selectProperty, new QFilter[]{qFilter},"id"));
        }
        return dynamicObjects;
    }
    
    protected final List<DynamicObject> loadDynamicObjects(Long[] pkIds) {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(BusinessDataServiceHelper.load(pkIds,
                EntityMetadataCache.getDataEntityType(this.getEntityNumber())));
    }

    /**
     * 自定义参数插件-组装联调参数
     *
     * @param dynamicObjects 数据源对象-本次处理的单据（数组结构）
     * @return 联调参数，校验不通过时为null
     */
    @Override
    public final ScMultiParamArgs assembleCallJointParam(List<DynamicObject> dynamicObjects) {
        // Callers must handle null, which signals that verification rejected the documents.
        return this.verifyEnable(dynamicObjects)?this.assembleJointParam(dynamicObjects):null;
    }

    /**
     * 自定义参数插件-组装联调参数(服务相关)
     *
     * @param dynamicObjects 数据源对象-本次处理的单据（数组结构）
     * @return 联调参数
     */
    protected abstract ScMultiParamArgs assembleJointParam(List<DynamicObject> dynamicObjects);

    /**
     * 采集/回写结构对象
     * 
     * @return 集成执行结果
     */
    protected final MultiDataHandleResult getScDataHandleResult() {
        return this.scDataHandleResult;
    }

    /**
     * SC集成通道信息结构
     * 
     * @return 集成通道信息
     */
    protected final ScDataMultiJointChannelInfo getScDataChannelInfo() {
        return this.scDataMultiJointChannelInfo;
    }

    /**
     * 自定义参数配置对象
     * 
     * @return 自定义参数配置
     */
    public final MultiCustomParam getMultiCustomParam() {
        return this.multiCustomParam;
    }

    /**
     * 获取实体
     */
    public final String getEntityNumber() {
        return entityNumber;
    }

    /**
     * 获取场景动作实体
     */
    public final String getSceneEntityNumber() {
        return sceneEntityNumber;
    }

    public final String getValueProperty() {
        return valueProperty;
    }
    
    /**
     * The live set is returned, so changes made by callers are seen by this plugin.
     */
    public final Set<String> getValueOptions() {
        return valueOptions;
    }

    protected final void setValueProperty(String valueProperty) {
        this.valueProperty = valueProperty;
    }
    
    protected final void addValueOption(String valueOption) {
        this.valueOptions.add(valueOption);
    }
}
