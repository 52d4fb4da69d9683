/*
 * Deprecated base plugin that keeps the context of one data-handling call for subclasses to read
 * through protected final getters. setContext stores the parameter proxy and the config id, then
 * parses the config map entry for that id into handle args. initializeHandleConfig turns a JSON
 * string into handle info, and initializeOperationResult stores the shared result object. The
 * config id must be set before the config map is read, because the map is looked up by that id.
 */
package kd.scm.common.helper.scdatahandle.handleplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.helper.scdatahandle.ScDataHandleResult;
import kd.scm.common.helper.scdatahandle.args.ScDataHandleArgs;
import kd.scm.common.helper.scdatahandle.args.ScHandleParamProxy;
import kd.scm.common.helper.scdatahandle.channel.HandleServiceConfigProxy;
import kd.scm.common.helper.scdatahandle.entity.ScDataHandleInfo;
import kd.scm.common.store.SRMStoreExceptionTraceHelper;

/**
 * 
 * 数据处理操作的基类（已废弃）
 */

@Deprecated
public class AbstractDataHandlePlugin implements IDataHandlePlugin {
	private Class<ScDataHandleArgs> scDataHandleArgsClass;

	private ScDataHandleArgs scDataHandleArgs;

	protected String scDataConfigId;

	private ScHandleParamProxy scHandleParamProxy;

	private HandleServiceConfigProxy handleServiceConfigProxy;

	private ScDataHandleResult scDataHandleResult;
	
	protected ScDataHandleInfo scDataHandleInfo;

	protected Log logger = LogFactory.getLog(AbstractDataHandlePlugin.class);

	@Override
	public void setContext(String scDataConfigId, Map<String, Object> scDataConfig, ScHandleParamProxy scHandleParamProxy) {
		// Order matters: setScDataConfigId runs before initScDataConfigInfo, which looks up the
		// map by scDataConfigId.
		this.scHandleParamProxy = scHandleParamProxy;
		// 设置配置id
		setScDataConfigId(scDataConfigId);
		// 初始化配置信息
		initScDataConfigInfo(scDataConfig);
	}

	protected void setScDataConfigId(String scDataConfigId) {
		this.scDataConfigId = scDataConfigId;
	}

	protected void setScDataHandleArgsClass(Class<ScDataHandleArgs> scDataHandleArgsClass) {
		this.scDataHandleArgsClass = scDataHandleArgsClass;
	}

	protected void setScDataHandleArgs(ScDataHandleArgs scDataHandleArgs) {
		this.scDataHandleArgs = scDataHandleArgs;
	}

	@Override
	public final void initializeHandleConfig(String handleConfig) {
		// A null or empty string leaves scDataHandleInfo as it was, which is null if it was never
		// set.
		if (handleConfig != null && !handleConfig.isEmpty()) {

			// JSON转对象
			try {
				this.scDataHandleInfo = JSONObject.parseObject(handleConfig, ScDataHandleInfo.class);
			} catch (Exception e) {
				SRMStoreExceptionTraceHelper.saveExceptionData(e);
				this.scDataHandleInfo = new ScDataHandleInfo();
			}
		}
	}

	protected final HandleServiceConfigProxy getHandleServiceConfigProxy() {
		return this.handleServiceConfigProxy;
	}

	@Override
	public void initializeOperationResult(ScDataHandleResult scDataHandleResult) {
		this.scDataHandleResult = scDataHandleResult;
	}

	protected final ScDataHandleResult getScDataHandleResult() {
		return this.scDataHandleResult;
	}

	protected final ScHandleParamProxy getScHandleParamProxy() {
		return this.scHandleParamProxy;
	}

	protected final ScDataHandleInfo getScDataHandleInfo() {
		return this.scDataHandleInfo;
	}

	protected final Class<ScDataHandleArgs> getScDataHandleArgsClass() {
		return this.scDataHandleArgsClass;
	}

	public final String getScDataConfigId() {
		return this.scDataConfigId;
	}

	// 初始化配置信息
	protected final void initScDataConfigInfo(Map<String, Object> scDataConfig) {
		// A null or empty map returns early, leaving the args and args class unset.
		if (scDataConfig == null || scDataConfig.isEmpty()) {
			return;
		}
		// The entry is keyed by the config id, so with id "A" only the value under "A" is parsed
		// and other entries are ignored.
		Object scdataconfigtext = scDataConfig.get(scDataConfigId);
		if (scdataconfigtext != null && !scdataconfigtext.toString().isEmpty()) {
			ScDataHandleArgs scDataHandleArgs = JSONObject.parseObject(scdataconfigtext.toString(),
					ScDataHandleArgs.class);
			if (scDataHandleArgs != null) {
				// The stored class is the runtime class of the parsed object, not the declared
				// abstract type.
				setScDataHandleArgsClass((Class<ScDataHandleArgs>) scDataHandleArgs.getClass());
				setScDataHandleArgs(scDataHandleArgs);
			}
		}
	}

	protected ScDataHandleArgs getScDataHandleArgs() {
		return this.scDataHandleArgs;
	}
}
