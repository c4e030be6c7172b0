/*
 * Answers CA questions per bill entity and org from boolean application parameters keyed by entity
 * and operation names.
 */
package kd.tmc.fca.business.ca;

import kd.tmc.fca.common.util.SysParameterHelp;

/**
 * CA 签名配置，取资金集中应用在组织下的参数："<单据>_ca" 是否配置 CA，"<单据>_<操作>_sign" 该操作是否校验签名
 */
public class VerifySignHelper {

    public static boolean isConfigCA(String entityKey, Long orgId) {
        return SysParameterHelp.getFcaParameterBoolean(orgId, entityKey + "_ca");
    }

    public static boolean isVerifySignOpreate(String entityName, String opName, Long orgId) {
        // The sign parameter is read only when the CA parameter is true, through the short-circuit
        // of &&.
        return isConfigCA(entityName, orgId) && SysParameterHelp.getFcaParameterBoolean(orgId, entityName + "_" + opName + "_sign");
    }
}
