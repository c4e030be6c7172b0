// Stand-in for the host platform (fbp): organisations the user may act for. Permission checks grant: every stored
// org is authorised, and the current org is the request context's.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        return new ArrayList<>(Store.table("bos_org").keySet());
    }

    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }

    public static DynamicObject getCurrentPermOrg(String appId, String entity, String permItem) {
        return BusinessDataServiceHelper.loadSingle(getCurrentOrgId(), "bos_org");
    }

    public static boolean hasPermission(String appId, long userId, Long orgId, String entity, String permItem) {
        return true;
    }
}
