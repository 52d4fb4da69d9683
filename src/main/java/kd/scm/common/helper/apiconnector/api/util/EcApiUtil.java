/*
 * Normalizes raw API results so callers get parsed JSON structures wherever the result was JSON
 * text.
 */
package kd.scm.common.helper.apiconnector.api.util;

import com.alibaba.fastjson.JSON;

/**
 * Result helpers for e-commerce APIs.
 */
public class EcApiUtil {

	/**
	 * A String holding a JSON object or array becomes a Map or a List; any other value is
	 * returned as it is.
	 */
	public static Object parseResful(Object result) {
		if (result instanceof String) {
			// Leading whitespace is ignored for the check, but a string that is not JSON is
			// returned untrimmed.
			String text = ((String) result).trim();
			if (text.startsWith("{")) {
				return JSON.parseObject(text);
			}
			if (text.startsWith("[")) {
				return JSON.parseArray(text);
			}
		}
		return result;
	}
}
