// Stand-in for the host's main entity type (a bill or base data), built by the metadata registry.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String alias) {
        super(name);
        setAlias(alias);
    }

    // header fields and the fields of every entry, by name
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        for (IDataEntityProperty p : getProperties().values()) {
            if (p instanceof EntryProp) {
                ((EntryProp) p).itemType.getProperties().forEach(all::putIfAbsent);
            } else {
                all.put(p.getName(), p);
            }
        }
        return all;
    }
}
