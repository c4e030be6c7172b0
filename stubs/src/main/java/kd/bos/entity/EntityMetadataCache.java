// Stand-in for the host's metadata cache: entity types from the metadata registry.
package kd.bos.entity;

import kd.bos.standin.Meta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entityId) {
        return Meta.type(entityId);
    }
}
