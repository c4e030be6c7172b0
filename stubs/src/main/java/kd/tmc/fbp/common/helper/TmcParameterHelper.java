// Stand-in for the host platform (fbp): boolean application parameters per app, org and key, kept in memory (false until set).
package kd.tmc.fbp.common.helper;

import java.util.HashMap;
import java.util.Map;

public class TmcParameterHelper {

    private static final Map<String, Boolean> PARAMS = new HashMap<>();

    public static boolean getAppBoolParameter(String appId, long orgId, String key) {
        return PARAMS.getOrDefault(appId + "/" + orgId + "/" + key, false);
    }

    public static void setAppParameter(String appId, long orgId, String key, boolean value) {
        PARAMS.put(appId + "/" + orgId + "/" + key, value);
    }
}
