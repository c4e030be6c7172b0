// Stand-in for the host platform (fbp): mutex locks in memory, one per (key, entity or app, operation); a held lock is refused until released.
package kd.tmc.fbp.common.helper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MutexServiceHelper {

    private static final Set<String> LOCKS = ConcurrentHashMap.newKeySet();

    public static boolean request(String id, String entity, String op) {
        return LOCKS.add(entity + "|" + op + "|" + id);
    }

    public static void release(String id, String entity, String op) {
        LOCKS.remove(entity + "|" + op + "|" + id);
    }

    public static Map<String, Boolean> batchRequest(List<String> ids, String app, String op) {
        Map<String, Boolean> result = new LinkedHashMap<>();
        for (String id : ids) {
            result.computeIfAbsent(id, k -> request(k, app, op));
        }
        return result;
    }

    public static void batchRelease(List<String> ids, String app, String op) {
        for (String id : ids) {
            release(id, app, op);
        }
    }
}
