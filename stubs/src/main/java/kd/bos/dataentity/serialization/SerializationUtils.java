// Stand-in for the host's JSON serialization (fastjson); a data entity is written as its values.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(plain(obj));
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> l = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(r -> l.add(plain(r)));
            return l;
        }
        if (v instanceof DynamicObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((DynamicObject) v).values().forEach((k, x) -> m.put(k, plain(x)));
            return m;
        }
        return v;
    }
}
