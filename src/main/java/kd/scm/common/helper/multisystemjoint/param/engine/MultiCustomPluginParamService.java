/*
 * Loads a configured parameter plugin and routes argument building, linked-object loading,
 * idempotency checks, callbacks, result initialisation and object queries through it. The
 * constructor reads the plugin class name from the scheme entry's configuration, instantiates the
 * plugin and initialises it in a fixed order. assembleMultiParamArgs asks the plugin for
 * arguments, stamps the scheme flags onto them and picks the push handler from their concrete
 * class, so getMultiPushDataHandler must be called after it. Business objects passed to
 * addAllDynamicObject accumulate in one list held by the instance.
 */
package kd.scm.common.helper.multisystemjoint.param.engine;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.multisystemjoint.MultiDataHandleResult;
import kd.scm.common.helper.multisystemjoint.entity.ScDataMultiJointChannelInfo;
import kd.scm.common.helper.multisystemjoint.entity.ScMultiExecuteSchemeEntryInfo;
import kd.scm.common.helper.multisystemjoint.exception.MultiSystemJointError;
import kd.scm.common.helper.multisystemjoint.param.MultiCustomParam;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicIscParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCosmicStdParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiCustomHttpParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiParamArgs;
import kd.scm.common.helper.multisystemjoint.param.ScMultiPluginParamArgs;
import kd.scm.common.helper.multisystemjoint.param.api.IMultiParamDefineService;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractCustomParamPlugin;
import kd.scm.common.helper.multisystemjoint.param.plugin.AbstractLinkEntityCustomParamPlugin;

/**
 * <p>自定义实现类</p>
 */
public final class MultiCustomPluginParamService implements IMultiParamDefineService {

    private static final Log log = LogFactory.getLog(MultiCustomPluginParamService.class);
    /**
     * 1.0 执行单据
     */
    private final String executeEntityNumber;
    private final ScMultiExecuteSchemeEntryInfo schemeEntryInfo;
    private final String bindEntityNumber;
    /**
     * 2.0 动态对象
     */
    private final List<DynamicObject> dynamicObjects = new ArrayList<>(1024);
    /**
     * 3.0 自定义参数接口
     */
    private final AbstractCustomParamPlugin customParamPlugin;
    /**
     * 4.0 推送类
     */
    private AbstractMultiPushHandler multiPushHandler;
    private ScMultiParamArgs multiParamArgs;


    public MultiCustomPluginParamService(String executeEntityNumber, ScMultiExecuteSchemeEntryInfo schemeEntryInfo) throws MultiSystemJointError {
        this.executeEntityNumber = executeEntityNumber;
        this.schemeEntryInfo = schemeEntryInfo;
        // The scheme entry must be non-null, and bindEntityNumber is assigned here, before the
        // needLoadRefEntity call below, which depends on it.
        this.bindEntityNumber = schemeEntryInfo.getSceneEntityNumber();
        AbstractCustomParamPlugin configParamPlugin;
        try {
            String executeServiceConfig = schemeEntryInfo.getExecuteServiceConfig();
            ScMultiPluginParamArgs scMultiPluginParamArgs = JSONObject.parseObject(executeServiceConfig, ScMultiPluginParamArgs.class);
            String executePlugin = scMultiPluginParamArgs.getExecutePlugin();
            // A null or empty plugin class name stops construction with a localized error naming
            // the scheme.
            if(executePlugin == null || executePlugin.isEmpty()) {
                throw new MultiSystemJointError(ResManager.loadKDString("{0}未正确配置执行服务依赖的类标识，无法执行初始化；请通过供应商协同云》基础资料》系统集成对接》系统集成方案，正确维护执行插件。", "", "", schemeEntryInfo.getExecuteSchemeName()));
            }

            // The named type is created by name and cast; a wrong type surfaces as
            // ClassCastException and is wrapped below.
            configParamPlugin = (AbstractCustomParamPlugin) TypesContainer.createInstance(executePlugin);
            // Initialisation order: entity numbers first; then, only for link-capable plugins and
            // only when linked entities are needed, the link configuration from the linkconfigid
            // entry of the custom config map; finally value properties and options.
            configParamPlugin.initEntityInfoVar(executeEntityNumber, schemeEntryInfo.getSceneEntityNumber());
            if (needLoadRefEntity() && configParamPlugin instanceof AbstractLinkEntityCustomParamPlugin){
                ((AbstractLinkEntityCustomParamPlugin) configParamPlugin).initEntityLinkInfoVar((String) scMultiPluginParamArgs.getCustomConfigMap().get("linkconfigid"));
            }
            configParamPlugin.initValuePropertyAndOptionVar(scMultiPluginParamArgs.getCustomConfigMap());
            if (log.isInfoEnabled()) {
                log.info("MultiCustomPluginParamService#customParamPlugin:{}", configParamPlugin);
            }
        }catch (RuntimeException runtimeException){
            // Runtime failures during parsing or initialisation become MultiSystemJointError with
            // the message ClassName:message, for example java.lang.NullPointerException:null when
            // the message is null.
            String message = runtimeException.getClass().getName() + ":" + runtimeException.getMessage();
            throw new MultiSystemJointError(message, runtimeException);
        }

        this.customParamPlugin = configParamPlugin;
    }

    @Override
    public AbstractMultiPushHandler getMultiPushDataHandler() {
        // Null until assembleMultiParamArgs has matched one of the three argument classes.
        return this.multiPushHandler;
    }

    @Override
    public IMultiParamDefineService getInstance() {
        return this;
    }

    @Override
    public ScMultiExecuteSchemeEntryInfo getExecuteServiceConfig() {
        return this.schemeEntryInfo;
    }

    @Override
    public void addAllDynamicObject(List<DynamicObject> dynamicObjects) {
        // A null list is ignored, and duplicates are kept.
        if (dynamicObjects != null) {
            this.dynamicObjects.addAll(dynamicObjects);
        }
    }

    @Override
    public List<DynamicObject> getDynamicObject() {
        // Returns the internal list itself, so changes made by the caller affect this service.
        return dynamicObjects;
    }

    @Override
    public List<DynamicObject> queryDynamicObject(Long[] ids) {
        return getCustomParamPlugin().getDynamicObjects(ids);
    }

    public AbstractCustomParamPlugin getCustomParamPlugin() {
        return customParamPlugin;
    }

    /**
     * <h2>needLoadRefEntity</h2>
     * <p>判断是否需要加载关联单据</p>
     *
     * @return {@link Boolean}
     */
    @Override
    public Boolean needLoadRefEntity() {

        // True only when an execute entity number is present and differs, ignoring case, from the
        // scene entity number; execute a with scene A gives false, and execute a with scene b
        // gives true.
        return this.executeEntityNumber != null && !this.bindEntityNumber.equalsIgnoreCase(this.executeEntityNumber);
    }

    public String getExecuteEntityNumber() {
        return executeEntityNumber;
    }

    public AbstractMultiPushHandler getMultiPushHandler() {
        return multiPushHandler;
    }

    public ScMultiParamArgs getMultiParamArgs() {
        return multiParamArgs;
    }

    @Override
    public ScMultiParamArgs assembleMultiParamArgs(List<DynamicObject> dynamicObjects) throws MultiSystemJointError {
        //1. 装载业务参数
        ScMultiParamArgs scMultiParamArgs = null;
        try {
            //1.2 判断需要加载关联单据
            if (needLoadRefEntity() && getCustomParamPlugin() instanceof AbstractLinkEntityCustomParamPlugin) {
                scMultiParamArgs = fireAssembleJointParam(((AbstractLinkEntityCustomParamPlugin) getCustomParamPlugin()).getCallRefDynamicObjects(dynamicObjects));
            } else {
                //1.1 装载业务参数
                scMultiParamArgs = fireAssembleJointParam(dynamicObjects);
            }
        }catch (RuntimeException runtimeException){
            // Plugin failures are wrapped with only the original message, unlike the constructor's
            // class-name prefix.
            String message = runtimeException.getMessage();
            throw new MultiSystemJointError(message, runtimeException);
        }

        try {
            //2.0 获取业务参数类型，并实例化推送类
            if (scMultiParamArgs != null) {
                // Scheme flags override whatever the plugin set on the arguments.
                if(schemeEntryInfo != null){
                    scMultiParamArgs.setIsnewTx(schemeEntryInfo.isTX());
                    scMultiParamArgs.setLog(schemeEntryInfo.isLog());
                    scMultiParamArgs.setIssync(schemeEntryInfo.isIssync());
                }
                Class<?> scMultiParamArgsClass = scMultiParamArgs.getClass();
                // Handlers are chosen by exact class equality, so a subclass of these argument
                // types matches none and multiPushHandler keeps its previous value, null if never
                // set; a null argument object also leaves it unchanged.
                if (ScMultiCosmicIscParamArgs.class.equals(scMultiParamArgsClass)) {
                    multiPushHandler = new MultiIscCosmicPushHandler();
                } else if (ScMultiCosmicStdParamArgs.class.equals(scMultiParamArgsClass)) {
                    multiPushHandler = new MultiCosmicPushHandler();
                } else if (ScMultiCustomHttpParamArgs.class.equals(scMultiParamArgsClass)) {
                    //自定义http协议
                    multiPushHandler = new MultiCustomHttpPushHandler();
                }
            }
        }catch (RuntimeException runtimeException){
            String message = runtimeException.getMessage();
            throw new MultiSystemJointError(message, runtimeException);
        }


        if (log.isInfoEnabled()) {
            log.info("ScpOrderConfirmForEasPlugin#multiCosmicIscParamArgs:{}", JSONObject.toJSONString(scMultiParamArgs));
        }
        // Returns null when the plugin returns null.
        return scMultiParamArgs;
    }

    @Override
    public void callBack(MultiDataHandleResult result) {
        // Callback, idempotency check and result initialisation go straight to the plugin, with no
        // handling of their own here.
        fireCallBack(result);
    }

    @Override
    public Boolean callIdempotentCheck(ScMultiParamArgs scMultiParamArgs) {

        return this.fireCallIdempotentCheck(scMultiParamArgs);
    }

    @Override
    public void initializeOperationResult(ScDataMultiJointChannelInfo scDataMultiJointChannelInfo, MultiDataHandleResult result, MultiCustomParam multiCustomParam) {
        getCustomParamPlugin().initializeOperationResult(scDataMultiJointChannelInfo, result, multiCustomParam);
    }

    /**
     * <h2>fireAssembleJointParam</h2>
     * <p>调用自定义插件装配参数</p>
     *
     * @param dynamicObjects
     * @return {@link ScMultiParamArgs}
     */
    public ScMultiParamArgs fireAssembleJointParam(List<DynamicObject> dynamicObjects) {
        // Receives either the caller's objects or the linked objects chosen in
        // assembleMultiParamArgs.
        return getCustomParamPlugin().assembleCallJointParam(dynamicObjects);
    }

    /**
     * <h2>fireCallIdempotentCheck</h2>
     * <p>调用自定义插件的幂等性校验</p>
     *
     * @param scMultiParamArgs
     * @return {@link Boolean}
     */
    public Boolean fireCallIdempotentCheck(ScMultiParamArgs scMultiParamArgs) {
        return getCustomParamPlugin().callIdempotentCheck(scMultiParamArgs);
    }



    public void fireCallBack(MultiDataHandleResult result) {
        getCustomParamPlugin().callBack(result);
    }
}
