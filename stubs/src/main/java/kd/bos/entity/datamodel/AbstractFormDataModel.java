// Stand-in for the host platform: the base of form data models, with batch row creation (kd.bos.standin.FormModel).
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter setter);
}
