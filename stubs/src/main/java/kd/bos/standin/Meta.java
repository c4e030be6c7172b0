// Stand-in host internals: the metadata registry. Reads metadata/<entityId>.json from the class path
// (table, fields, entries; the rest, e.g. form/list/operations, stays readable through json()).
package kd.bos.standin;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

public class Meta {
    private static final Map<String, JSONObject> JSONS = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    // the parsed metadata file of an id (empty when there is none)
    public static synchronized JSONObject json(String id) {
        JSONObject j = JSONS.get(id);
        if (j == null) {
            try (InputStream in = Meta.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
                j = in == null ? new JSONObject() : JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Feature.OrderedField);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            JSONS.put(id, j);
        }
        return j;
    }

    public static synchronized MainEntityType type(String id) {
        MainEntityType t = TYPES.get(id);
        if (t == null) {
            JSONObject j = json(id);
            t = new MainEntityType(id, j.containsKey("table") ? j.getString("table") : "t_" + id);
            fields(t, j.getJSONObject("fields"));
            JSONObject es = j.getJSONObject("entries");
            for (String k : es == null ? new JSONObject().keySet() : es.keySet()) {
                JSONObject e = es.getJSONObject(k);
                EntryProp p = new EntryProp();
                p.setName(k);
                p.itemType = new DynamicObjectType(k);
                p.itemType.setAlias(e.containsKey("table") ? e.getString("table") : t.getAlias() + "_" + k);
                fields(p.itemType, e.getJSONObject("fields"));
                p.itemType.addProperty(new DynamicProperty("seq", "int", null));
                t.addProperty(p);
            }
            TYPES.put(id, t);
        }
        return t;
    }

    private static void fields(DynamicObjectType t, JSONObject fs) {
        t.addProperty(new DynamicProperty("id", "long", null));
        for (String name : fs == null ? new JSONObject().keySet() : fs.keySet()) {
            Object f = fs.get(name);
            JSONObject s = f instanceof JSONObject ? (JSONObject) f : new JSONObject();
            DynamicProperty p = prop(name, f instanceof String ? (String) f : s.containsKey("type") ? s.getString("type") : "text", s.getString("ref"));
            if ("mulbasedata".equals(p.kind)) {
                p.itemType = new DynamicObjectType(name);
                p.itemType.addProperty(new DynamicProperty("id", "long", null));
                p.itemType.addProperty(prop("fbasedataid", "basedata", p.ref));
            }
            Object dflt = s.get("default");
            p.dflt = dflt instanceof String && ((String) dflt).startsWith("@") ? dflt : p.convert(dflt);
            t.addProperty(p);
        }
    }

    private static DynamicProperty prop(String name, String kind, String ref) {
        DynamicProperty p = "basedata".equals(kind) ? new BasedataProp() : new DynamicProperty();
        p.setName(name);
        p.kind = kind;
        p.ref = ref;
        return p;
    }

    // the property at a dotted path, walking references, entries and multi-references
    public static DynamicProperty propAt(DynamicObjectType t, String path) {
        DynamicProperty p = null;
        for (String seg : path.split("\\.")) {
            p = t == null ? null : t.prop(seg);
            if (p == null) {
                return null;
            }
            t = p.itemType != null ? p.itemType : p.ref != null ? type(p.ref) : null;
        }
        return p;
    }
}
