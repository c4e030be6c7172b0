// Stand-in for the host platform: the base of form data models, with batch row creation. Declaration-only for now.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
    }
}
