// Stand-in for the host platform: the base of portal bill stats cards. A card counts the stored bills of its entity
// (config "entityid") under its schema filters and getCustomFilter(). show(cardId) makes the card plug-ins registered
// under "card" in the card's metadata, with its "config" map and "filter" ([field, op, value] schema filters), and
// prints each count.
package kd.bos.portal.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.TypesContainer;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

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

    public int count() {
        List<QFilter> fs = new ArrayList<>(schemaFilter);
        QFilter f = getCustomFilter();
        if (f != null) {
            fs.add(f);
        }
        return Store.select(configMap.get("entityid"), fs.toArray(new QFilter[0]), null, -1).size();
    }

    public static void show(String cardId) {
        JSONObject m = Meta.json(cardId);
        for (Object n : m.getJSONArray("card")) {
            BillStatsCardCustomFilter c = TypesContainer.createInstance((String) n);
            m.getJSONObject("config").forEach((k, v) -> c.configMap.put(k, (String) v));
            JSONArray fs = m.getJSONArray("filter");
            for (Object f : fs == null ? new JSONArray() : fs) {
                c.schemaFilter.add(new QFilter(((JSONArray) f).getString(0), ((JSONArray) f).getString(1), ((JSONArray) f).get(2)));
            }
            System.out.println("  [" + cardId + "] " + c.configMap.get("entityid") + ": " + c.count() + " bills");
        }
    }
}
