// Stand-in for the host's grouped data set: groups by the key columns, sums and counts ("count").
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class GroupbyDataSet {
    private final DataSet src;
    private final String[] keys;
    private final List<String> sums = new ArrayList<>();
    private boolean count;

    GroupbyDataSet(DataSet src, String[] keys) {
        this.src = src;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public GroupbyDataSet count() {
        count = true;
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, DynamicObject> groups = new LinkedHashMap<>();
        for (DynamicObject r : src.rows) {
            Object[] k = new Object[keys.length];
            for (int i = 0; i < keys.length; i++) {
                k[i] = r.get(keys[i]);
            }
            DynamicObject g = groups.get(Arrays.asList(k));
            if (g == null) {
                g = new DynamicObject();
                for (int i = 0; i < keys.length; i++) {
                    g.set(keys[i], k[i]);
                }
                for (String s : sums) {
                    g.set(s, BigDecimal.ZERO);
                }
                g.set("count", 0);
                groups.put(Arrays.asList(k), g);
            }
            for (String s : sums) {
                g.set(s, g.getBigDecimal(s).add(r.getBigDecimal(s)));
            }
            g.set("count", g.getInt("count") + 1);
        }
        if (!count) {
            groups.values().forEach(g -> g.values().remove("count"));
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
