/* Stand-in for the host platform (stubs/): a declared field with its owning type. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicSimpleProperty implements ISimpleProperty {

    private final String name;

    private final DynamicObjectType parent;

    public DynamicSimpleProperty(String name, DynamicObjectType parent) {
        this.name = name;
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DynamicObjectType getParent() {
        return parent;
    }

    /**
     * Fixed false in this stub, unlike the platform's per-property value.
     */
    @Override
    public boolean isDbIgnore() {
        return false;
    }
}
