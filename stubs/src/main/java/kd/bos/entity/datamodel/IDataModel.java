// Stand-in for the host platform: the data model of a form. Declaration-only for now.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    void setDataChanged(boolean changed);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);
}
