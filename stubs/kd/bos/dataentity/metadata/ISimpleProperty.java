/* Stand-in for the host platform (stubs/): a plain (non-reference) property, such as a key. */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
}
