// Stand-in for the host platform: the model behind a bill list.
package kd.bos.entity.datamodel;

public interface IListModel {
}
