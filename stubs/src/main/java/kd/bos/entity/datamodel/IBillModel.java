// Stand-in for the host platform: the data model of a bill form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public interface IBillModel extends IDataModel {

    IDataEntityProperty getProperty(String key);
}
