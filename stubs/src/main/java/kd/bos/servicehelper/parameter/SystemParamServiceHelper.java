// Stand-in for the host platform: application parameters per app, view, org and key, kept in memory (null until set).
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {

    private static final Map<String, Object> PARAMS = new HashMap<>();

    public static Object getAppParameter(String appId, String viewType, long orgId, String key) {
        return PARAMS.get(appId + "/" + viewType + "/" + orgId + "/" + key);
    }

    public static void setAppParameter(String appId, String viewType, long orgId, String key, Object value) {
        PARAMS.put(appId + "/" + viewType + "/" + orgId + "/" + key, value);
    }
}
