/*
 * Merges request parameters for a data source before an API call and hands raw responses to
 * EcApiUtil.parseResful afterwards; implementers override either default as needed.
 */
package kd.scm.common.helper.apiconnector;

import java.util.HashMap;
import java.util.Map;

import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description: 接口处理器（处理请求参数以及请求响应）
 */
@SdkPublic
public interface IApiHandleProcessor {
    /**
     * 前置处理：主要做请求参数处理，合并 common_params 与数据源标识下的参数
     *
     * @param params 通用参数
     * @param dataSourceTag 数据源标识、数据来源
     * @return 返回处理后的参数
     */
    default Map<String, Object> beforeInvoke(Map<String, Object> params, String dataSourceTag) {
        // A fresh map is returned, so the caller's params map is never changed by the merge.
        Map<String, Object> param = new HashMap<>();

        if (null == params || params.isEmpty()) {
            return param;
        }

        if (null != params.get("common_params") && (params.get("common_params") instanceof Map)) {
            param.putAll((Map<String, Object>) params.get("common_params"));
        }

        // The data-source entries are copied after common_params, so they win on shared keys:
        // common {a:1,b:2} with tag {b:3} gives {a:1,b:3}. A value that is not a Map is ignored.
        if (null != params.get(dataSourceTag) && (params.get(dataSourceTag) instanceof Map)) {
            param.putAll((Map<String, Object>) params.get(dataSourceTag));
        }

        return param;
    }

    /**
     * 后置处理：主要针对接口返回解析处理
     *
     * @param result 接口调用后返回的结果
     * @param dataSourceTag 数据源标识
     * @return 处理后的返回值
     */
    default Object afterInvoke(Object result, String dataSourceTag) {
        return EcApiUtil.parseResful(result);
    }
}
