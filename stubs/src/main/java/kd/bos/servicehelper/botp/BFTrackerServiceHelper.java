// Stand-in for the host platform: links between source and target bills, kept as botp_link records
// (srcentity, srcid, srcentryid, tgtentity, tgtid, ruleid) in the store; conversion records them.
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findTargetBills(String entityName, Long[] billIds) {
        return find("src", "tgt", entityName, billIds);
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityName, Long[] billIds) {
        return find("tgt", "src", entityName, billIds);
    }

    private static Map<String, HashSet<Long>> find(String from, String to, String entityName, Long[] billIds) {
        Map<String, HashSet<Long>> bills = new HashMap<>();
        QFilter filter = new QFilter(from + "entity", "=", entityName).and(from + "id", "in", billIds);
        for (DynamicObject link : QueryServiceHelper.query("botp_link", to + "entity," + to + "id", filter.toArray())) {
            bills.computeIfAbsent(link.getString(to + "entity"), k -> new HashSet<>()).add(link.getLong(to + "id"));
        }
        return bills;
    }
}
