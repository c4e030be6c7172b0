// Stand-in for the host's long field property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class LongProp extends DynamicProperty {
    public LongProp() {
        kind = "long";
    }
}
