// Stand-in for the host's entity type interface: name (entity id), alias (table) and properties.
package kd.bos.dataentity.metadata;

import java.util.Map;

public interface IDataEntityType {
    String getName();

    String getAlias();

    Map<String, IDataEntityProperty> getProperties();
}
