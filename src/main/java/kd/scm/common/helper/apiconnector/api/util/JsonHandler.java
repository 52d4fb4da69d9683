/*
 * Wraps fastjson to turn objects into compact or indented JSON text and to parse text into a list
 * or a map.
 */
package kd.scm.common.helper.apiconnector.api.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;
import java.util.Map;

/**
 * JSON text conversions for API params and results.
 */
public class JsonHandler {

	/**
	 * @param pretty whether the text is indented
	 */
	public static String toString(Object obj, boolean pretty) {
		if (pretty) {
			return JSON.toJSONString(obj, SerializerFeature.PrettyFormat);
		}
		return JSON.toJSONString(obj);
	}

	public static List<Object> parseJson2List(String json) {
		return JSON.parseArray(json);
	}

	/**
	 * The returned map is a fastjson JSONObject, so nested objects come back as JSONObjects too.
	 */
	public static Map<String, Object> parseJson2Map(String json) {
		return JSON.parseObject(json);
	}
}
