// Stand-in for the host platform (fbp): organisations the user may act for. Declaration-only for now.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        return new ArrayList<>();
    }

    public static long getCurrentOrgId() {
        return 0L;
    }

    public static DynamicObject getCurrentPermOrg(String appId, String entity, String permItem) {
        return null;
    }

    public static boolean hasPermission(String appId, long userId, Long orgId, String entity, String permItem) {
        return false;
    }
}
