// Stand-in for the host platform: links between source and target bills. Declaration-only for now.
package kd.bos.servicehelper.botp;

import java.util.HashSet;
import java.util.Map;

public class BFTrackerServiceHelper {

    public static Map<String, HashSet<Long>> findTargetBills(String entityName, Long[] billIds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Map<String, HashSet<Long>> findSourceBills(String entityName, Long[] billIds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
