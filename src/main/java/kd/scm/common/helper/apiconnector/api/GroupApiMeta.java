/*
 * Runs a set of integration-platform interfaces as one group call, giving each the part of the
 * caller's parameters selected by its type and collecting the results by type. The config
 * constructor reads the valid entries of an apiset config into an ordered map from interface
 * number to handler class name. The three invoke methods then walk that map, resolve each number
 * through ApiMetaManager to an IscApiMeta, and pass the parameters through the handler's
 * beforeInvoke, the call itself and afterInvoke. They differ only in the call they make:
 * ApiAccessor.invoke, invokeChangeDataSource with a given data source, or callWebApi by number.
 */
package kd.scm.common.helper.apiconnector.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.apiconnector.IApiHandleProcessor;
import kd.scm.common.helper.apiconnector.api.util.StringUtil;

public class GroupApiMeta extends AbstractApiMeta{

	private static final long serialVersionUID = 2112021841495034304L;
	
	private static final Log logger = LogFactory.getLog(GroupApiMeta.class);
	
	/**
	 * 本地外部接口，key为外部接口编码，value为接口处理监听器
	 */
	private Map<String,String> groupApiMap;
	
	public GroupApiMeta() {
		super();
	}

	public GroupApiMeta(DynamicObject cfg) {
		super(cfg);
		// Only an apiset config is accepted; any other entity type throws
		// IllegalArgumentException, so groupApiMap is only ever built in this branch.
		if (cfg.getDataEntityType().getName().equalsIgnoreCase("pbd_extsys_apiset")) {
			DynamicObjectCollection entryCol = cfg.getDynamicObjectCollection("entryentity");
			// The capacity is the entry count divided by the default load factor, so the map does
			// not resize while it fills; for example, 6 rows give a capacity of 8, and no rows
			// fall back to 16.
			int size = entryCol.size() > 0 ? (int)(entryCol.size() / 0.75) : 16;
			groupApiMap = new LinkedHashMap<String, String>(size);
			for (DynamicObject entry : entryCol) {
				if(!entry.getBoolean("valid")) {
					continue;
				}
				String number = entry.getString("extsysapi.number");
				String handleClass = entry.getString("handleclass");
				// putIfAbsent keeps the first valid entry for a repeated interface number and
				// ignores later duplicates. LinkedHashMap keeps config order, which is the order
				// in which the invoke methods call the interfaces.
				groupApiMap.putIfAbsent(number, handleClass);
			}	
		} else {
			throw new IllegalArgumentException("Illegal Config DynamicObject, GroupApiMeta Construct faild");
		}
	}

	public final Map<String, String> getGroupApiMap() {
		return groupApiMap;
	}

	@Override
	public Map<String, Object> invokeApi(AbstractApiMeta apiMeta, Map<String, Object> params) {
		// A null parameter map yields an empty result rather than an exception.
		if (params == null) {
			//服务集错误，传入参数为null
			return new HashMap<>();
		}
		Map<String,Object> invokeResult = new HashMap<>(groupApiMap.size());
		GroupApiMeta groupMeta = (GroupApiMeta)apiMeta;
		// The entries come from the passed meta, which is cast to GroupApiMeta, so any other meta
		// type throws ClassCastException here.
		Map<String,String> groupApiMap = groupMeta.getGroupApiMap();
		logger.info("@@@groupApiMap"+groupApiMap);
		
		for (Map.Entry<String,String> entry : groupApiMap.entrySet()) {
			String number = entry.getKey();
			//查找对应的平台级API配置
			AbstractApiMeta meta = ApiMetaManager.getByNumber(number, "pbd_extsys_api");
			// Numbers that do not resolve to an IscApiMeta are skipped and leave no key in the
			// result.
			if(meta instanceof IscApiMeta) {
				IscApiMeta iscMeta = (IscApiMeta)meta;
				Object result = null;
				// Parameters are keyed by interface type. An interface whose type has no key is
				// skipped before the try, so it gets no result entry at all; one whose handled
				// params come back empty gets a null entry instead.
				if(!params.containsKey(iscMeta.getType())) {
					//没有该类型的参数，跳过该接口
					continue;
				}			
				try {
					// The handler is the class named in the config entry, fetched as a container
					// singleton, so one instance is shared by every call that uses that class.
					IApiHandleProcessor processor = (IApiHandleProcessor)TypesContainer.getOrRegisterSingletonInstance(entry.getValue());
					// In debug mode the raw parameters are passed unchanged instead of going
					// through beforeInvoke.
					Map<String,Object> handledParams = iscMeta.isDebug() ? params : processor.beforeInvoke(params,iscMeta.getType());
					if(!handledParams.isEmpty() ) {
						logger.info("@@@handledParams"+handledParams);
						Object value = ApiAccessor.invoke(iscMeta,handledParams);
						result = processor.afterInvoke(value,iscMeta.getType());
					}
				} catch (Throwable e) {
					//捕获平台级API调用异常，避免影响集合内其它接口调用
					logger.error("@@@GroupApiMeta.invokeApi"+StringUtil.toString(e));
					// Any failure, including the handler lookup, is stored in the result as the
					// Throwable itself. Callers must therefore check result values for Throwable,
					// and the loop goes on with the next interface.
					result = e; 
				} finally {
					// The result is stored under the interface type, so two interfaces sharing a
					// type overwrite each other and the later one in map order wins.
					invokeResult.put(iscMeta.getType(), result);
				}
			}						
		}		
		return invokeResult;
	}

	@Override
	public void test(DynamicObject config) {
	}

	@Override
	public ApiParam getInputs() {
		// Returns null because a group meta holds no schema of its own; getOutputs does the same.
		return null;
	}

	@Override
	public ApiParam getOutputs() {
		return null;
	}

	/**
	 * Loads the named class and creates a new instance through its no-argument constructor on
	 * every call, unlike the shared container singletons used by the invoke methods. Errors from
	 * loading or instantiation are thrown to the caller.
	 */
	public final IApiHandleProcessor getInvokerByName(String className)
			throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<IApiHandleProcessor> process = (Class<IApiHandleProcessor>) Class.forName(className);
		IApiHandleProcessor invoker = process.newInstance();
		return invoker;
	}

	@Override
	public Object invokeApiChangeDataSource(String realDataSource, AbstractApiMeta apiMeta,
			Map<String, Object> params) {
		// Same flow as invokeApi, except that each interface is called through
		// ApiAccessor.invokeChangeDataSource with the given realDataSource.
		if (params == null) {
			// 服务集错误，传入参数为null
			return new HashMap<>();
		}
		Map<String, Object> invokeResult = new HashMap<>(groupApiMap.size());
		GroupApiMeta groupMeta = (GroupApiMeta) apiMeta;
		Map<String, String> groupApiMap = groupMeta.getGroupApiMap();
		logger.info("@@@groupApiMap" + groupApiMap);
		for (Map.Entry<String, String> entry : groupApiMap.entrySet()) {
			String number = entry.getKey();
			// 查找对应的平台级API配置
			AbstractApiMeta meta = ApiMetaManager.getByNumber(number, "pbd_extsys_api");
			if (meta instanceof IscApiMeta) {
				IscApiMeta iscMeta = (IscApiMeta) meta;
				logger.info("@@@iscMeta" + iscMeta);
				Object result = null;
				if (!params.containsKey(iscMeta.getType())) {
					// 没有该类型的参数，跳过该接口
					continue;
				}
				try {
					IApiHandleProcessor processor = (IApiHandleProcessor) TypesContainer
							.getOrRegisterSingletonInstance(entry.getValue());
					Map<String, Object> handledParams = iscMeta.isDebug() ? params
							: processor.beforeInvoke(params, iscMeta.getType());
					if (!handledParams.isEmpty()) {
						logger.info("@@@handledParams" + handledParams);
						Object value = ApiAccessor.invokeChangeDataSource(realDataSource, iscMeta, handledParams);
						result = processor.afterInvoke(value, iscMeta.getType());
					}
				} catch (Throwable e) {
					// 捕获平台级API调用异常，避免影响集合内其它接口调用
					logger.error("@@@GroupApiMeta.invokeApi" + StringUtil.toString(e));
					result = e;
				} finally {
					invokeResult.put(iscMeta.getType(), result);
				}
			}
		}
		return invokeResult;
	}

	@Override
	public Object callWebApi(AbstractApiMeta apiMeta, Map<String, Object> params) {
		// Same flow as invokeApi, except that each interface is called through
		// ApiAccessor.callWebApi by its number rather than with the resolved meta.
		if (params == null) {
			// 服务集错误，传入参数为null
			return new HashMap<>();
		}
		Map<String, Object> invokeResult = new HashMap<>(groupApiMap.size());
		GroupApiMeta groupMeta = (GroupApiMeta) apiMeta;
		Map<String, String> groupApiMap = groupMeta.getGroupApiMap();
		logger.info("@@@groupApiMap" + groupApiMap);
		for (Map.Entry<String, String> entry : groupApiMap.entrySet()) {
			String number = entry.getKey();
			// 查找对应的平台级API配置
			AbstractApiMeta meta = ApiMetaManager.getByNumber(number, "pbd_extsys_api");
			if (meta instanceof IscApiMeta) {
				IscApiMeta iscMeta = (IscApiMeta) meta;
				logger.info("@@@iscMeta" + iscMeta);
				Object result = null;
				if (!params.containsKey(iscMeta.getType())) {
					// 没有该类型的参数，跳过该接口
					continue;
				}
				try {
					IApiHandleProcessor processor = (IApiHandleProcessor) TypesContainer
							.getOrRegisterSingletonInstance(entry.getValue());
					Map<String, Object> handledParams = iscMeta.isDebug() ? params
							: processor.beforeInvoke(params, iscMeta.getType());
					if (!handledParams.isEmpty()) {
						logger.info("@@@handledParams" + handledParams);
						Object value = ApiAccessor.callWebApi(number, handledParams);
						result = processor.afterInvoke(value, iscMeta.getType());
					}
				} catch (Throwable e) {
					// 捕获平台级API调用异常，避免影响集合内其它接口调用
					logger.error("@@@GroupApiMeta.invokeApi" + StringUtil.toString(e));
					result = e;
				} finally {
					invokeResult.put(iscMeta.getType(), result);
				}
			}
		}
		return invokeResult;
	}
	
	
}
