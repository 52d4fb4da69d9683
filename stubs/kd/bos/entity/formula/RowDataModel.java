/* Stand-in for the host platform (stubs/): reads formula variables from the current row. */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {

    private DynamicObject rowContext;

    public RowDataModel(String entityName, MainEntityType entityType) {
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    /** A referenced object reads as its id. */
    public Object getValue(String name) {
        Object value = rowContext.get(name);
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
