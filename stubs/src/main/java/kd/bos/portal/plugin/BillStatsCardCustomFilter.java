// Stand-in for the host platform: the base of portal card filters: the card's config and schema filters. Declaration-only for now.
package kd.bos.portal.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public abstract class BillStatsCardCustomFilter {

    private final Map<String, String> configMap = new HashMap<>();
    private final List<QFilter> schemaFilter = new ArrayList<>();

    public abstract QFilter getCustomFilter();

    public Map<String, String> getConfigMap() {
        return configMap;
    }

    public List<QFilter> getSchemaFilter() {
        return schemaFilter;
    }
}
