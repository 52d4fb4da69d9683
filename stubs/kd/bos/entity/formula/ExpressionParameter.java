/* Stand-in for the host platform (stubs/): a formula and the variables it names. */
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.formula.FormulaEngine;

public class ExpressionParameter {

    private final String expression;

    public ExpressionParameter(String expression, RowDataModel rowDataModel) {
        this.expression = expression;
    }

    public BOSExpression getBOSExpression() {
        return new BOSExpression(expression);
    }

    public static class BOSExpression {

        private final String expression;

        BOSExpression(String expression) {
            this.expression = expression;
        }

        /** The variables named in the formula; a dotted name ("group.number") is one variable. */
        public Set<String> getVars() {
            Set<String> vars = new LinkedHashSet<>();
            for (List<String> var : FormulaEngine.JEXL.createScript(expression).getVariables()) {
                vars.add(String.join(".", var));
            }
            return vars;
        }
    }
}
