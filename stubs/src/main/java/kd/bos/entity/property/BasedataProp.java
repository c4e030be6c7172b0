// Stand-in for the host's base data (reference) property: ref is the referenced entity id.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;

public class BasedataProp extends DynamicProperty {
    private MainEntityType complexType;
    private String displayProp;
    private String numberProp;
    private LongProp refIdProp;
    private String refIdPropName;

    public BasedataProp() {
        kind = "basedata";
    }

    public void setComplexType(MainEntityType complexType) {
        this.complexType = complexType;
        ref = complexType.getName();
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setNumberProp(String numberProp) {
        this.numberProp = numberProp;
    }

    public void setRefIdProp(LongProp refIdProp) {
        this.refIdProp = refIdProp;
    }

    public void setRefIdPropName(String refIdPropName) {
        this.refIdPropName = refIdPropName;
    }
}
