/* Stand-in for the host platform (stubs/): evaluates a formula with commons-jexl3 (its syntax: billstatus == 'C'). */
package kd.bos.formula;

import java.util.Map;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

public class FormulaEngine {

    public static final JexlEngine JEXL = new JexlBuilder().create();

    @SuppressWarnings("unchecked")
    public static Object execExcelFormula(String expression, Map<String, Object> params) {
        return JEXL.createExpression(expression).evaluate(new MapContext((Map<String, Object>) (Map<String, ?>) params));
    }
}
