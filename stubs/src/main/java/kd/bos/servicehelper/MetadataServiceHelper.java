// Stand-in for the host's metadata service: entity types from the metadata registry.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.standin.Meta;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityId) {
        return Meta.type(entityId);
    }
}
