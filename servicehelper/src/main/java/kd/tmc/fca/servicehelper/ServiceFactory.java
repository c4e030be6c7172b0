/*
 * Resolves a service name to an implementation object: a static table maps each known name to a
 * fully qualified class name, and getService looks the name up and asks TypesContainer to
 * instantiate that class.
 */
package kd.tmc.fca.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

public class ServiceFactory {

    /**
     * Filled once in the static block below. Lookups are case-sensitive, so "PayRpcApiService" and
     * "payRpcApiService" are different keys.
     */
    private static Map<String, String> serviceMap = new HashMap<>();
    static {
        serviceMap.put("acctOverDraftDomainValidator", "kd.tmc.fca.common.helper.overdraft.AcctOverDraftCommValidatorImpl");
        serviceMap.put("PayRpcApiService", "kd.tmc.fca.business.ebservice.rpc.EBPayRpcApiImpl");
        serviceMap.put("TransEntryInnerAcctUpgradeService", "kd.tmc.fca.business.upgrade.TransEntryInnerAcctUpgradeService");
        serviceMap.put("transBillPayTxService", "kd.tmc.fca.opplugin.transbill.TransBillPayTxService");
        serviceMap.put("transBillCancelPayTxService", "kd.tmc.fca.business.opservice.transbill.TransBillCancelPayTxService");
        serviceMap.put("bookTxService", "kd.tmc.fca.common.helper.BookTxService");
    }

    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        if (className == null) {
            // An unknown name throws here with a localized message that includes the requested
            // name, so callers never receive null.
            throw new RuntimeException(String.format(ResManager.loadKDString("%s对应的服务实现未找到", "ServiceFactory_0", "tmc-fca-servicehelper", new Object[0]), serviceName));
        }
        return TypesContainer.createInstance(className);
    }
}
