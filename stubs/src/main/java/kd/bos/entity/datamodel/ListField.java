// Stand-in for the host platform: a field of a list data provider.
package kd.bos.entity.datamodel;

import kd.bos.entity.property.BasedataProp;

public class ListField {

    private String key;
    private BasedataProp fieldProp;

    public ListField(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public BasedataProp getFieldProp() {
        return fieldProp;
    }

    public void setFieldProp(BasedataProp fieldProp) {
        this.fieldProp = fieldProp;
    }
}
