/* Stand-in for the host platform (stubs/): named option values for an operation. */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** Option variables passed to an operation. */
public class OperateOption {

    private final Map<String, String> variables = new HashMap<String, String>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }
}
