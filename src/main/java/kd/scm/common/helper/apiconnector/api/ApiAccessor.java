/*
 * Routes calls to configured external-system APIs. A by-number call resolves an AbstractApiMeta
 * through ApiMetaManager, positional arguments are mapped onto the declared input names, missing
 * inputs get their defaults, and the call runs through the meta's own invoke method. For ISC APIs
 * flagged to record logs, a pbd_apilog record is built before the call and saved afterwards on a
 * pool thread with the result or error. Failures of the call become KDBizException, and only the
 * invoke path retries, once, after re-saving the ISC connection when the error mentions a token.
 * Static helpers also start ISC trigger and flow services and build input and output schemas from
 * configuration rows.
 */
package kd.scm.common.helper.apiconnector.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.helper.apiconnector.api.util.JsonHandler;
import kd.scm.common.helper.apiconnector.api.util.StringUtil;
import kd.scm.common.thread.ThreadPoolServiceFactory;
import kd.sdk.annotation.SdkDeprecated;

/**
 * api调用的入口类
 */
@SdkDeprecated
public class ApiAccessor {
	private static final Log logger = LogFactory.getLog(ApiAccessor.class);

	/**
	 * 调用集成启动方案
	 */
	public static Map<String, Object> invokeTrigger(String number, Map<String, Object> params) {
		logger.info("本次调用的启动方案是：" + number + "--参数是：" + params);
		// Calls the ISC data copy service's execute by name with the scheme number, the params and
		// a null third argument, and returns its map unchanged.
		return DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "execute",
				new Object[] { number, params, null });
	}

	/**
	 * 获取启动方案执行状态
	 */
	public static Map<String, Object> invokeExecutionState(String exeNumber) {
		return DispatchServiceHelper.invokeBizService("isc", "iscb", "ISCDataCopyService", "getExecutionState",
				new Object[] { exeNumber });
	}

	/**
	 * 启动流程方案
	 * @param number 流程方案number
	 * @return 流程方案实例
	 */
	public static Long invokeServiceFlow(String number) {
		return DispatchServiceHelper.invokeBizService("isc",
				"iscb", "IscFlowService", "start", new Object[] { number });
	}

	/**
	 * 启动流程方案
	 * @param number 流程方案number
	 * @param inputs 输入参数
	 * @return 流程方案实例
	 */
	public static Long invokeServiceFlow(String number, List<Object> inputs) {
		// Same flow start as the one-argument overload, with the inputs list passed as a second
		// service argument.
		return DispatchServiceHelper.invokeBizService("isc",
				"iscb", "IscFlowService", "start", new Object[] { number, inputs });
	}

	/**
	 * 获取流程方案实例的执行状态
	 * @param instanceId 流程方案实例id
	 */
	public static Map<String, Object> getServiceFlowState(Long instanceId) {
		return DispatchServiceHelper.invokeBizService("isc",
				"iscb", "IscFlowService", "getState", new Object[] { instanceId });
	}


	/**
	 * 重试流程方案
	 * @param instanceId 流程方案实例id
	 * @return 是否重试
	 */
	public static boolean retryServiceFlow(Long instanceId) {
		return DispatchServiceHelper.invokeBizService("isc",
				"iscb", "IscFlowService", "retry", new Object[] { instanceId });
	}

	public static Map<String, Object> invokeGroup(String groupNumber, Map<String, Object> params) {
		// Groups are looked up among pbd_extsys_apiset records, while single APIs come from
		// pbd_extsys_api.
		AbstractApiMeta api = ApiMetaManager.getByNumber(groupNumber, "pbd_extsys_apiset");
		return invokeGroup(api, params);
	}

	public static Map<String, Object> invokeGroup(AbstractApiMeta api, Map<String, Object> params) {
		// The meta must be a GroupApiMeta; any other meta fails here with a ClassCastException.
		GroupApiMeta group = (GroupApiMeta) api;
		return group.invokeApi(group, params);
	}

	public static Object invoke(String apiNumber, Object[] args) {
		AbstractApiMeta schema = ApiMetaManager.getByNumber(apiNumber, "pbd_extsys_api");

		return invoke(schema, args);
	}

	public static Object invoke(String apiNumber, Map<String, Object> params) {
		AbstractApiMeta schema = ApiMetaManager.getByNumber(apiNumber, "pbd_extsys_api");

		return invoke(schema, params);
	}

	public static <T> ApiResult<T> invoke(String apiNumber, Class<T> responseType, Object paramObj) {
		// The parameter object is serialized to JSON and parsed back into a map, so its bean
		// properties become the input keys.
		Map<String, Object> paramMap = JSONObject.parseObject(JSONObject.toJSONString(paramObj));
		Object res = invoke(apiNumber, paramMap);
		// The raw response is serialized and reparsed so any response object can be read as JSON;
		// resultMessage, success and resultCode are copied, and the result object is converted to
		// responseType.
		JSONObject resJson = JSONObject.parseObject(JSONObject.toJSONString(res));
		ApiResult<T> apiResult = new ApiResult<>();
		apiResult.setResultMessage(resJson.getString("resultMessage"));
		apiResult.setSuccess(resJson.getBoolean("success"));
		apiResult.setResultCode(resJson.getString("resultCode"));
		T result = JSON.toJavaObject(resJson.getJSONObject("result"), responseType);
		apiResult.setResult(result);
		return apiResult;
	}

	public static Object invoke(final AbstractApiMeta schema, final Object[] args) {
		// Arguments are positional: args[i] is bound to the name of the i-th declared input.
		Map<String, Object> params = prepareParams(schema, args);
		return invoke(schema, params);
	}

	/**
	 * 失败原因与token相关时，刷新连接配置后重试一次
	 */
	public static Object invoke(final AbstractApiMeta schema, final Map<String, Object> params) {
		// A budget of 1 allows at most one token-triggered retry.
		return invokeWithRetry(schema, params, 1);
	}

	private static Object invokeWithRetry(final AbstractApiMeta schema, final Map<String, Object> params,
			int retryCount) {
		// Defaults are written into the caller's own map before logging, so the log and the API
		// both see the filled values; a retry repeats this on the same map.
		setDefaultValue(schema.getInputs(), params);
		// log stays null unless the meta is an ISC API with logging enabled, in which case
		// invokeEnd does nothing.
		DynamicObject log = invokeBegin(schema, params);
		Object result = null;
		try {
			long start = TimeServiceHelper.getTimeStamp();
			result = schema.invokeApi(schema, params);
			// Elapsed time is logged only for ISC APIs, measured around invokeApi alone.
			if (schema instanceof IscApiMeta) {
				IscApiMeta apiMeta = (IscApiMeta) schema;
				logger.info("电商：" + apiMeta.getDataSource() + "，调用接口：" + apiMeta.getService() + " , 耗时："
						+ (TimeServiceHelper.getTimeStamp() - start));
			}

			// The success is recorded before returning, so a logged call gets status S.
			invokeEnd(log, result);
			return result;
		} catch (Throwable e) {
			// The failed attempt is recorded before the retry decision, so it keeps its own F log
			// and a retry creates a new log record.
			invokeEnd(log, e);

			logger.error(e);
			IscApiMeta meta = schema instanceof IscApiMeta ? (IscApiMeta) schema : null;

			// A retry happens only for an ISC API whose error message contains "token" (any case),
			// while the budget is above zero. Each retry lowers the budget, so a second token failure ends
			// in the KDBizException below. If the data source or its database link cannot be
			// loaded, there is no retry.
			if (meta != null && StringUtils.containsIgnoreCase(e.getMessage(), "token") && retryCount > 0) {
				OperateOption option = OperateOption.create();
				option.setVariableValue("ishasright", String.valueOf(true));
				// The same option variables are set for the save in loggerEnd.
				option.setVariableValue("isStrict", String.valueOf(false));
				DynamicObject iscDataSourceDyn = BusinessDataServiceHelper.loadSingleFromCache("isc_data_source",
						new QFilter[] { new QFilter("number", "=", meta.getDataSource()) });
				if (iscDataSourceDyn != null) {
					Long dblinkId = iscDataSourceDyn.getLong("dblink_id");
					DynamicObject iscDatabaseLinkDyn = BusinessDataServiceHelper.loadSingle(dblinkId,
							"isc_database_link");
					if (iscDatabaseLinkDyn != null) {
						// 重新保存连接配置
						OperationServiceHelper.executeOperate("save", "isc_connection_type",
								new Object[] { iscDatabaseLinkDyn.get("dum_link_id") }, option);
						// 重试重新调用
						logger.info("刷新连接配置成功，retryCount：{}", retryCount);
						return invokeWithRetry(schema, params, retryCount - 1);
					}
				}
			}
			// The message names the e-commerce platform from the ISC type, or the API number for
			// other metas, followed by the original error message.
			throw new KDBizException(MessageFormat.format(
					ResManager.loadKDString("调用{0}接口失败，失败原因：{1}", "ApiAccessor_3", "scm-common-helper", new Object[0]),
					meta != null ? EcPlatformEnum.fromVal(meta.getType()).getName() : schema.getNumber(), e.getMessage()));
		}
	}

	/**
	 * Walks the declared inputs in order and fills each missing or null entry with the field's
	 * default, even when that default is itself null. Fields with a nested schema are descended
	 * into, so defaults reach nested maps and lists of maps.
	 */
	private static void setDefaultValue(final ApiParam schema, final Map<String, Object> params) {
		int j = schema.fieldCount();
		for (int i = 0; i < j; i++) {
			ApiParam.Field f = schema.getField(i);
			Object value = params.get(f.getName());
			if (value == null) {
				value = f.getDefaultValue();
				params.put(f.getName(), value);
			}
			if (f.getSchema() != null)
				setDefaultValue(f, value);
		}
	}

	private static void setDefaultValue(ApiParam.Field f, Object value) {
		if (value instanceof Map) {
			setDefaultValue(f.getSchema(), (Map<String, Object>) value);
		} else if (value instanceof Collection) {
			// The cast makes this resolve to the Collection overload instead of calling this
			// method again.
			setDefaultValue(f, (Collection<?>) value);
		}
	}

	private static void setDefaultValue(ApiParam.Field f, Collection<?> items) {
		// Items that are not maps, such as plain values in an array field, get no defaults.
		for (Object item : items) {
			if (item instanceof Map) {
				Map<String, Object> map = (Map<String, Object>) item;
				setDefaultValue(f.getSchema(), map);
			}
		}
	}

	/**
	 * With inputs [a, b] and args {1, "x"}, the result is {a=1, b="x"}, keeping the declared
	 * order.
	 */
	private static Map<String, Object> prepareParams(final AbstractApiMeta schema, final Object[] args) {
		ApiParam inputs = schema.getInputs();
		checkArgs(inputs, args);
		Map<String, Object> params = new LinkedHashMap<>(args.length);
		for (int i = 0; i < args.length; i++) {
			String key = inputs.getField(i).getName();
			params.put(key, args[i]);
		}
		return params;
	}

	private static void checkArgs(ApiParam inputs, Object[] args) {
		// Three declared inputs with two arguments throws IllegalArgumentException before any map
		// is built; zero inputs with zero arguments yields an empty map.
		if (inputs.fieldCount() != args.length) {
			throw new IllegalArgumentException(
					ResManager.loadKDString("提供的参数个数与定义不符，要求", "ApiAccessor_0", "scm-common-helper", new Object[0])
							+ inputs.fieldCount()
							+ ResManager.loadKDString("个，实际提供", "ApiAccessor_1", "scm-common-helper", new Object[0])
							+ args.length + ResManager.loadKDString("个！", "ApiAccessor_2", "scm-common-helper",
									new Object[0]));
		}
	}

	// region 接口调用日志缓存方法
	private static DynamicObject invokeBegin(final AbstractApiMeta api, final Object params) {
		// 仅对isc api进行日志记录
		if (api instanceof IscApiMeta && ((IscApiMeta) api).isRecordLog()) {
			// Only ISC metas with record-log enabled reach this point; all other APIs get no log
			// record.
			String apiType = ((IscApiMeta) api).getType();
			long apiId = api.getId();

			return loggerBegin(apiType, apiId, params);
		} else {
			return null;
		}
	}

	/**
	 * Builds an unsaved pbd_apilog record in status R; nothing is persisted until loggerEnd saves
	 * it, so callers must pair the two.
	 */
	public static DynamicObject loggerBegin(final String apiType, final long apiId, final Object params) {
		DynamicObject log = BusinessDataServiceHelper.newDynamicObject("pbd_apilog");
		// 通道
		log.set("systype", apiType);
		// 接口
		log.set("extsysapi_id", apiId);
		// 开始
		log.set("createtime", new java.sql.Timestamp(System.currentTimeMillis()));
		// 调用用户
		log.set("creator_id", RequestContext.get().getCurrUserId());
		// 执行中
		log.set("status", "R");
		// The params are serialized once: params gets the text passed through StringUtil.trim with
		// a limit of 1500, and params_tag gets the whole text.
		String s = JsonHandler.toString(params, true);
		log.set("params", StringUtil.trim(s, 1500));
		log.set("params_tag", s);
		return log;
	}

	private static void invokeEnd(final DynamicObject log, final Object result) {
		if (log == null)
			return;
		loggerEnd(log, result);
	}

	public static void loggerEnd(final DynamicObject log, Object result) {
		// The update and save run on a pool thread, so the caller returns or throws without
		// waiting for the log to be written.
		ThreadPoolServiceFactory.create().execute(() -> {
			// A Throwable result marks the log F and stores its text via StringUtil; any other
			// result is serialized as JSON and marks it S.
			boolean failed = result instanceof Throwable;
			String s = failed ? StringUtil.toString((Throwable) result) : JsonHandler.toString(result, true);
			log.set("result", StringUtil.trim(s, 1500));
			log.set("result_tag", s);
			log.set("end_time", new java.sql.Timestamp(System.currentTimeMillis()));
			log.set("status", failed ? "F" : "S"); // 成功和失败
			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			option.setVariableValue("isStrict", String.valueOf(false));
			OperationServiceHelper.executeOperate("save", "pbd_apilog", new DynamicObject[] { log }, option);
		}, "scm.common.APIACCESSOR");
	}

	/**
	 * Marks every entry of audited and enabled API sets whose systype equals ecType as valid, then
	 * saves the sets.
	 */
	public static void enableEcApiGroupMember(String ecType) {
		if (StringUtils.isBlank(ecType)) {
			// 电商类型为空直接返回
			return;
		}
		// Only sets in the audited status with enable set to 1 are loaded, and only the entry
		// systype, entry valid and status fields are read.
		QFilter filter = new QFilter("status", "=", BillStatusEnum.AUDIT.getVal())
				.and(new QFilter("enable", "=", "1"));
		DynamicObject[] dyos = BusinessDataServiceHelper.load("pbd_extsys_apiset",
				"entryentity.systype,entryentity.valid,status", new QFilter[] { filter });
		for (DynamicObject dyo : dyos) {
			DynamicObjectCollection entryCol = dyo.getDynamicObjectCollection("entryentity");
			for (DynamicObject entryDyo : entryCol) {
				if (ecType.equals(entryDyo.getString("systype"))) {
					entryDyo.set("valid", "1");
				}
			}
		}
		// All loaded sets are saved, including those with no matching entry.
		OperationServiceHelper.executeOperate("save", "pbd_extsys_apiset", dyos, null);
	}

	/**
	 * Builds the output schema from the outputs entry rows in row order.
	 */
	static ApiParam getOutputSchema(final DynamicObject cfg) {
		DynamicObjectCollection c = cfg.getDynamicObjectCollection("outputs");
		List<ApiParam.Field> fields = new ArrayList<>(c.size());
		for (DynamicObject p : c) {
			String name = p.getString("output_field");
			String dataType = p.getString("output_data_type");
			String title = p.getString("output_description");
			boolean is_array = p.getBoolean("output_is_array");
			// Output fields are never required and carry no default value.
			fields.add(new ApiParam.Field(name, dataType, title, is_array, false, null));
		}
		return new ApiParam(fields);
	}

	/**
	 * Builds the input schema from the inputs entry rows, whose order fixes the positions used by
	 * prepareParams.
	 */
	static ApiParam getInputSchema(final DynamicObject cfg) {
		DynamicObjectCollection c = cfg.getDynamicObjectCollection("inputs");
		List<ApiParam.Field> fields = new ArrayList<>(c.size());
		for (DynamicObject p : c) {
			String name = p.getString("input_field");
			String dataType = p.getString("input_data_type");
			boolean is_array = p.getBoolean("input_is_array");
			String title = p.getString("input_description");
			boolean required = p.getBoolean("required");
			String defaultValue = p.getString("default_value");
			fields.add(new ApiParam.Field(name, dataType, title, is_array, required, defaultValue));
		}
		return new ApiParam(fields);
	}

	// endregion

	/**
	 * 使用指定的数据源调用接口
	 */
	public static Object invokeChangeDataSource(String realDataSource, String apiNumber, Map<String, Object> params) {
		AbstractApiMeta schema = ApiMetaManager.getByNumber(apiNumber, "pbd_extsys_api");

		return ApiAccessor.invokeChangeDataSource(realDataSource, schema, params);
	}

	public static Object invokeChangeDataSource(String realDataSource, AbstractApiMeta schema,
			Map<String, Object> params) {
		// Same defaulting, logging and error wrapping as the invoke path, but the call goes
		// through invokeApiChangeDataSource with the given data source and never retries.
		setDefaultValue(schema.getInputs(), params);
		DynamicObject log = invokeBegin(schema, params);
		Object result = null;
		try {
			result = schema.invokeApiChangeDataSource(realDataSource, schema, params);
			invokeEnd(log, result);
			return result;
		} catch (Throwable e) {
			invokeEnd(log, e);

			logger.error(e);
			IscApiMeta meta = schema instanceof IscApiMeta ? (IscApiMeta) schema : null;
			throw new KDBizException(MessageFormat.format(
					ResManager.loadKDString("调用{0}接口失败，失败原因：{1}", "ApiAccessor_3", "scm-common-helper", new Object[0]),
					meta != null ? EcPlatformEnum.fromVal(meta.getType()).getName() : schema.getNumber(), e.getMessage()));
		}
	}

	/**
	 * 直接调用web-api
	 */
	public static Object callWebApi(String apiNumber, Map<String, Object> params) {
		// The meta is looked up among pbd_extsys_api records, then the call runs through
		// callWebApi with the same defaulting and logging as invoke, without a retry or timing
		// log.
		AbstractApiMeta schema = ApiMetaManager.getByNumber(apiNumber, "pbd_extsys_api");
		setDefaultValue(schema.getInputs(), params);
		DynamicObject log = invokeBegin(schema, params);
		Object result = null;
		try {
			result = schema.callWebApi(schema, params);
			invokeEnd(log, result);
			return result;
		} catch (Throwable e) {
			invokeEnd(log, e);
			logger.error(e);
			IscApiMeta meta = schema instanceof IscApiMeta ? (IscApiMeta) schema : null;
			throw new KDBizException(MessageFormat.format(
					ResManager.loadKDString("调用{0}接口失败，失败原因：{1}", "ApiAccessor_3", "scm-common-helper", new Object[0]),
					meta != null ? EcPlatformEnum.fromVal(meta.getType()).getName() : schema.getNumber(), e.getMessage()));
		}
	}
}
