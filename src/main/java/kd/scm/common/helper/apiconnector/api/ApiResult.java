/*
 * Holds an API outcome as success flag, result code, message and a result converted to type T. The
 * map constructors read these from the keys success, resultCode, resultMessage and result, and the
 * no-argument constructor with setters serves callers that fill the fields themselves, as
 * ApiAccessor does.
 */
package kd.scm.common.helper.apiconnector.api;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.Map;

public class ApiResult<T> implements Serializable {
    private static final long serialVersionUID = 7272513175754209382L;
    private String resultMessage;
    private boolean success;
    private String resultCode;
    private T result;

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public ApiResult(final Map<String, Object> resultMap){
        // success is true only when the key holds Boolean true; a missing key gives false.
        this.success = (resultMap.get("success") != null) && (boolean)resultMap.get("success");
        // String.valueOf turns a missing resultCode into the text "null", not a null reference.
        this.resultCode = String.valueOf(resultMap.get("resultCode"));
        // A missing message becomes an empty string.
        this.resultMessage = (resultMap.get("resultMessage") == null) ? "" : (String)resultMap.get("resultMessage");
    }
    public ApiResult(final Map<String, Object> resultMap,Class<T> clz){
        this.success = (resultMap.get("success") != null) && (boolean)resultMap.get("success");
        this.resultCode = String.valueOf(resultMap.get("resultCode"));
        this.resultMessage = (resultMap.get("resultMessage") == null) ? "" : (String)resultMap.get("resultMessage");
        Object result = resultMap.get("result");
        if(result != null){
           // The result is converted to clz through a JSON round trip; when the key is missing,
           // result stays null.
           this.result = JSON.parseObject(JSON.toJSONString(result),clz);
        }
    }

    public ApiResult() {
    }

    @Override
    public String toString() {
        return "ApiResult{" +
                "resultMessage='" + resultMessage + '\'' +
                ", success=" + success +
                ", resultCode='" + resultCode + '\'' +
                ", result=" + result +
                '}';
    }


}
