/*
 * Base type for external API configurations: subclasses built from a config record keep its id and
 * number, and supply invocation with or without a chosen data source, a direct web call, a config
 * test, and input and output schemas.
 */
package kd.scm.common.helper.apiconnector.api;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Base of an external API configuration, identified by the id and number of its config record.
 */
public abstract class AbstractApiMeta implements Serializable {

	private static final long serialVersionUID = 3468215720943015871L;

	/**
	 * 配置id
	 */
	private long id;

	/**
	 * 配置编码
	 */
	private String number;

	public AbstractApiMeta() {
	}

	/**
	 * Reads id and number from the record; the no-arg constructor leaves id at 0 and number null.
	 */
	public AbstractApiMeta(DynamicObject cfg) {
		this.id = cfg.getLong("id");
		this.number = cfg.getString("number");
	}

	public long getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * 调用接口
	 */
	public abstract Object invokeApi(AbstractApiMeta apiMeta, Map<String, Object> params);

	/**
	 * 使用指定的数据源调用接口
	 */
	public abstract Object invokeApiChangeDataSource(String realDataSource, AbstractApiMeta apiMeta,
			Map<String, Object> params);

	/**
	 * 直接调用web-api
	 */
	public abstract Object callWebApi(AbstractApiMeta apiMeta, Map<String, Object> params);

	public abstract void test(DynamicObject config);

	/**
	 * 接口输入参数
	 */
	public abstract ApiParam getInputs();

	/**
	 * 接口出参结构
	 */
	public abstract ApiParam getOutputs();
}
