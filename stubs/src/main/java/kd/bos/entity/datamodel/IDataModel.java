// Stand-in for the host platform: the data model of a form. Declaration-only for now.
package kd.bos.entity.datamodel;

public interface IDataModel {

    void setDataChanged(boolean changed);
}
