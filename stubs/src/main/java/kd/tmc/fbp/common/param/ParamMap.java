// Stand-in for the host platform (fbp): a chainable map of named parameters.
package kd.tmc.fbp.common.param;

import java.util.HashMap;
import java.util.Map;

public class ParamMap {

    private final Map<String, Object> params = new HashMap<>();

    public ParamMap put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
