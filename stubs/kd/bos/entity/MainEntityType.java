/* Stand-in for the host platform (stubs/): an entity's metadata, its fields by key, keys and entries. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MainEntityType extends DynamicObjectType {

    private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();

    private final List<ISimpleProperty> pkList = new ArrayList<>();

    private final Map<String, EntryType> entries = new LinkedHashMap<>();

    /**
     * Field paths are "field" for a header field and "entry.field" for a field on an entry.
     */
    public MainEntityType(String name, String... fieldPaths) {
        // Fields come only from the given paths, each a plain simple property, and the entity and
        // every entry get a key named id; the platform builds this from the entity's stored
        // metadata.
        super(name);
        pkList.add(new DynamicSimpleProperty("id", this));
        for (String path : fieldPaths) {
            int dot = path.indexOf('.');
            DynamicObjectType parent = this;
            if (dot > 0) {
                String entryName = path.substring(0, dot);
                EntryType entry = entries.get(entryName);
                if (entry == null) {
                    entry = new EntryType(entryName);
                    entries.put(entryName, entry);
                    pkList.add(new DynamicSimpleProperty("id", entry));
                }
                parent = entry;
            }
            String key = path.substring(dot + 1);
            allFields.put(key, new DynamicSimpleProperty(key, parent));
        }
    }

    public Map<String, IDataEntityProperty> getAllFields() {
        return allFields;
    }

    public List<ISimpleProperty> getPkList() {
        return pkList;
    }

    public Map<String, EntryType> getAllEntities() {
        return entries;
    }
}
