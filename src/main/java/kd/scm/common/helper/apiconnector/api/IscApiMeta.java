/*
 * Describes one interface served by the integration platform and performs calls to it. The config
 * constructor copies the type, the logging and debug flags and the service name, resolves the data
 * source number through the isc_data_source record, and gets the input and output schemas from
 * ApiAccessor. invokeApi, invokeApiChangeDataSource and callWebApi each dispatch to a remote
 * platform service, except in debug mode, where all three return canned data from getMockData.
 * That lookup first matches stored mock rows against the parameters and stamps chosen fields with
 * the current time, then falls back to a JSON record kept per interface number in a separate
 * table.
 */
package kd.scm.common.helper.apiconnector.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Equivalence;
import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.helper.apiconnector.api.util.JsonHandler;
import kd.scm.common.util.ExceptionUtil;

public class IscApiMeta extends AbstractApiMeta {

	private static final Log log = LogFactory.getLog(IscApiMeta.class);
	
	private static final long serialVersionUID = -8591084606201659387L;

	/**
	 * 接口类型
	 */
	private String type;
	
    /**
     * 日志记录
     */
    private boolean record_log;

	/**
	 * 是否调试
	 */
	private boolean isDebug;
    
    /**
     * 外部服务名
     */
    private String service;
    
    /**
     * 外部数据源
     */
    private String dataSource;
    
    /**
     * 本地接口输入参数
     */
    private ApiParam inputs;
    
    /**
     * 本地接口出参结构
     */
    private ApiParam outputs;
    
    /**
     * 真实数据源
     */
    private String realDataSource;
    
    
    public IscApiMeta() {
    	super();
	}
    
	public IscApiMeta(DynamicObject cfg) {
    	super(cfg);
    	// The type comes from the config's group; GroupApiMeta uses it as the key that picks this
    	// interface's parameters and stores its result.
    	this.type=cfg.getString("group.systype");
    	this.record_log = cfg.getBoolean("record_log");
    	this.isDebug = cfg.getBoolean("isdebug");
    	this.service = cfg.getString("full_name");
    	DynamicObject source = cfg.getDynamicObject("group.syssource");
    	// dataSource stays null when the group has no source or the source record is not found in
    	// the cache.
    	if(null!=source) {
    		DynamicObject link = BusinessDataServiceHelper.loadSingleFromCache(source.getPkValue(),"isc_data_source");
    		if(null!=link) {
    			this.dataSource=link.getString("number");
    		}
    	}
    	this.inputs = ApiAccessor.getInputSchema(cfg);
    	this.outputs = ApiAccessor.getOutputSchema(cfg);
    }
    
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isRecord_log() {
		return record_log;
	}

	public void setRecord_log(boolean record_log) {
		this.record_log = record_log;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}

	public void setInputs(ApiParam inputs) {
		this.inputs = inputs;
	}

	public void setOutputs(ApiParam outputs) {
		this.outputs = outputs;
	}

	public boolean isRecordLog() {
		return record_log;
	}
	
	public String getDataSource() {
		return dataSource;
	}
	
	public String getService() {
		return service;
	}
	
	@Override
	public ApiParam getInputs() {
		return inputs;
	}

	@Override
	public ApiParam getOutputs() {
		return outputs;
	}
	
	public boolean isDebug() {
		return isDebug;
	}

	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}
	
	public String getRealDataSource() {
		return realDataSource;
	}

	public void setRealDataSource(String realDataSource) {
		this.realDataSource = realDataSource;
	}
	
	@Override
    public void test(DynamicObject config) {
        
    }

	@Override
	public Object invokeApi(AbstractApiMeta apiMeta,Map<String, Object> params) {
		IscApiMeta meta = (IscApiMeta)apiMeta;
		// Reads the debug flag of the passed meta, not of this object. The remote call gets the
		// data source number, the service name, the parameters and a null fourth argument.
		if(meta.isDebug) {
			return getMockData(meta, params);
		}
		// 调用集成平台的远程服务
		return DispatchServiceHelper.invokeBizService("isc", "iscb", "IscMetaSchemaService", "callService",
				new Object[] { meta.getDataSource(), meta.getService(), params, null });
	}
	

	@Override
	public Object invokeApiChangeDataSource(String realDataSource, AbstractApiMeta apiMeta, Map<String, Object> params) {
		IscApiMeta meta = (IscApiMeta)apiMeta;
		// The realDataSource passed in, not the field of that name, is sent to callServiceX
		// alongside the configured data source.
		if(meta.isDebug) {
			return getMockData(meta, params);
		}
		// 调用集成平台的远程服务
		return DispatchServiceHelper.invokeBizService("isc", "iscb", "IscMetaSchemaService", "callServiceX",
				new Object[] { meta.getDataSource(), realDataSource, meta.getService(), params, null });
	}

	@SuppressWarnings("unchecked")
	private Object getMockData(AbstractApiMeta apiMeta, Map<String, Object> params) {
		// Mock rows are selected by the id of the passed meta; each row holds the parameters to
		// match, the result to return and the fields to refresh.
		QFilter filter = new QFilter("extsysapi.id", "=",  apiMeta.getId());
		String selectFields = "extsysapi.id,params_tag,result_tag,dynamic_value_fields";
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(),"pbd_apimockdata", selectFields, filter.toArray(), null);) {
			for (Row row : dataSet) {
				String mockParams = row.getString("params_tag");
				if (StringUtils.isNotBlank(mockParams)) {
					JSONObject mockParamsJo = JSON.parseObject(mockParams);
					if(apiMeta instanceof IscApiMeta) {
						// When params holds a non-empty value under this interface's type, that
						// value is cast to a map and used for matching instead. The reassignment
						// also applies to every row read after it.
						Object platformParams = params.get( ((IscApiMeta) apiMeta).getType());
						if(!ObjectUtils.isEmpty(platformParams)) {
							params = (Map<String, Object>)platformParams;
						}
					}
					// Values are compared by their string form, so an Integer 1 matches the string
					// "1".
					MapDifference<String, Object> difference = Maps.difference(params, mockParamsJo, new Equivalence<Object>() {
						@Override
						protected boolean doEquivalent(Object a, Object b) {
							return String.valueOf(a).equals(String.valueOf(b));
						}

						@Override
						protected int doHash(Object t) {
							return t.hashCode();
						}
					});
					// A row matches when every key of its stored parameters is present in params
					// with an equal string value; extra keys in params are allowed. For example,
					// params {a:1, b:x} match stored {a:"1"} but not {a:"2"} or {c:1}. The first
					// matching row wins.
					if (difference.entriesOnlyOnRight().isEmpty() && difference.entriesDiffering().isEmpty()) {
						String mockResultStr = row.getString("result_tag");
						Object mockResult = mockResult(mockResultStr);
						String dynamicValueFields = row.getString("dynamic_value_fields");
						if (StringUtils.isNotBlank(dynamicValueFields)) {
							// dynamic_value_fields is a comma-separated list of keys. Each named
							// key is set to the current time in milliseconds, in every map of a
							// list result or in a single map result; a plain string result is left
							// unchanged.
							String[] keys = dynamicValueFields.split(",");
							for (String key : keys) {
								if (mockResult instanceof List) {
									List<Map<String, Object>> mockParamList = (List<Map<String, Object>>) mockResult;
									for (Map<String, Object> itemMap : mockParamList) {
										updateMapValue(itemMap, key, System.currentTimeMillis());
									}
								} else if (mockResult instanceof Map) {
									updateMapValue((Map)mockResult, key,System.currentTimeMillis());
								}
							}
						}
						return mockResult;
					}
				}
			}
		}
		// Reached when no mock row matches. It reads the JSON stored for this interface number on
		// the pur route and uses only the first row; a missing row or a query error gives null,
		// and the error is only logged.
		Object res=null;
		String sql = "select fmokejsondata from t_mal_mokedata where FAPINUMBER = ?";
		DBRoute dbRoute = new DBRoute("pur");
		try (DataSet ds = DB.queryDataSet("IscApiMeta.getMockData", dbRoute, sql, new Object[] { apiMeta.getNumber() })){
			if (ds.hasNext()) {
				Row row = ds.next();
				String data = row.getString("fmokejsondata");
				res=mockResult(data);
			}
		}catch (Exception ex) {
			log.info("IscApiMeta.getMockData failed:"+ExceptionUtil.getStackTrace(ex));
		}
		return res;
	}

	@SuppressWarnings("unchecked")
	private static boolean updateMapValue(Map<String, Object> map,String key,Object value) {
		// Sets the value at the first place the key is found: the map's own keys first, then a
		// depth-first search of nested map values in iteration order. Values that are lists are
		// not searched, and true means a key was found and replaced.
		if (map == null)
			return false;
		if (map.containsKey(key)) {
			map.put(key, value);
			return true;
		}
		for (Object obj : map.values()) {
			if (obj instanceof Map) {
				if (updateMapValue((Map)obj, key,value))
					return true;
			}
		}
		return false;
	}

	private Object mockResult(String data) {
		// Text wrapped in brackets is parsed as a JSON list and text wrapped in braces as a JSON
		// map; anything else is returned as the raw string.
		if (data.startsWith("[") && data.endsWith("]")) {
			return JsonHandler.parseJson2List(data);
		}
		if (data.startsWith("{") && data.endsWith("}")) {
			return JsonHandler.parseJson2Map(data);
		}
		return data;
	}
	
	@Override
	public String toString() {
		// realDataSource is not included in this text.
		return "IscApiMeta [type=" + type + ", record_log=" + record_log + ", isDebug=" + isDebug + ", service="
				+ service + ", dataSource=" + dataSource + ", inputs=" + inputs + ", outputs=" + outputs + "]";
	}

	@Override
	public Object callWebApi(AbstractApiMeta apiMeta, Map<String, Object> params) {
		IscApiMeta meta = (IscApiMeta)apiMeta;
		if(meta.isDebug) {
			return getMockData(meta, params);
		}
		// Calls the platform's web API service with only the service name and the parameters; no
		// data source is passed.
		return DispatchServiceHelper.invokeBizService("isc", "iscb", "IscWebApiService", "invoke",
				new Object[] { meta.getService(), params });
	}

}
