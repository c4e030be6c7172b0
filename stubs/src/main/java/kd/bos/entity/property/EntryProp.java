// Stand-in for the host's entry property: its rows have the item type.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    public EntryProp() {
        kind = "entry";
    }
}
