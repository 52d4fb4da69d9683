/* Stand-in for the host platform (stubs/): a declared property of an entity or entry type. */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty {

    String getName();

    /** The type object that owns this property: the entity itself or one of its entries. */
    DynamicObjectType getParent();

    boolean isDbIgnore();
}
