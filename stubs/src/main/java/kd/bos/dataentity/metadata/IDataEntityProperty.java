// Stand-in for the host's property interface: a named field of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    String getAlias();
}
