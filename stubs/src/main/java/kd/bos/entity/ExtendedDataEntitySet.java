// Stand-in for the host platform: the converted bills of a conversion, grouped by entity key.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class ExtendedDataEntitySet {

    private final Map<String, ExtendedDataEntity[]> byKey = new HashMap<>();

    public void put(String entityKey, ExtendedDataEntity[] entities) {
        byKey.put(entityKey, entities);
    }

    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        return byKey.getOrDefault(entityKey, new ExtendedDataEntity[0]);
    }
}
