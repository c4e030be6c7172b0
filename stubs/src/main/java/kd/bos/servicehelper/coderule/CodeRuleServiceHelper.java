/*
 * Stand-in for the host's coding-rule service. It numbers bills per entity from a counter in
 * memory: the entity id in upper case, the current date (yyyyMMdd) and a four-digit sequence, e.g.
 * CAS_PAYBILL202401010001. Without an entity id there is no rule and it returns null.
 */
package kd.bos.servicehelper.coderule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> COUNTERS = new HashMap<>();

    public static synchronized String getNumber(String entityKey, DynamicObject bill, String orgId) {
        if (entityKey == null) {
            return null;
        }
        int seq = COUNTERS.merge(entityKey, 1, Integer::sum);
        return entityKey.toUpperCase() + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", seq);
    }
}
