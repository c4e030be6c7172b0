// Stand-in for the host platform (fbp): organisations the user may act for. A user with perm_userorg records (user, org,
// entity, permitem) is authorised for the orgs of the records matching the entity and item; a user with none is granted
// every stored org. The current org is the request context's.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Store;

public class TmcOrgDataHelper {

    public static List<Long> getAuthorizedBankOrgId(Long userId, String appId, String entity, String permItem) {
        QFilter user = new QFilter("user", "=", userId);
        if (Store.select("perm_userorg", new QFilter[]{user}, null, 1).isEmpty()) {
            return new ArrayList<>(Store.table("bos_org").keySet());
        }
        List<Long> ids = new ArrayList<>();
        for (DynamicObject r : Store.select("perm_userorg", new QFilter[]{user, new QFilter("entity", "=", entity), new QFilter("permitem", "=", permItem)}, null, -1)) {
            ids.add(r.getLong("org"));
        }
        return ids;
    }

    public static long getCurrentOrgId() {
        return RequestContext.get().getOrgId();
    }

    public static DynamicObject getCurrentPermOrg(String appId, String entity, String permItem) {
        return BusinessDataServiceHelper.loadSingle(getCurrentOrgId(), "bos_org");
    }

    public static boolean hasPermission(String appId, long userId, Long orgId, String entity, String permItem) {
        return getAuthorizedBankOrgId(userId, appId, entity, permItem).contains(orgId);
    }
}
