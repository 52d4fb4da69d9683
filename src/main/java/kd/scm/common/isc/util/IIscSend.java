package kd.scm.common.isc.util;

import java.util.Map;

/**
 * 集成数据发送
 */
public interface IIscSend {

    /**
     * Sends data to the method of the link named in link, and returns the answer.
     */
    String doExec(Map<String, Object> data, String method, Object extParam, Map<String, Object> link);
}
