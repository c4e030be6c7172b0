/*
 * Picks a bill number from the coding rule for an entity and organization. It falls back to a
 * supplied default, and throws when neither gives a number.
 */
package kd.tmc.fca.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.tmc.fca.common.resource.FcaBizResource;

public class CodeRuleHelper {

    /**
     * 按编码规则取单据编号；没有编码规则时取 defaultNumber，两者皆无则报错。
     */
    public static String generateNumber(String entityKey, DynamicObject bill, Long orgId, String defaultNumber) {
        // A null orgId is passed as a null organization string, not the text "null".
        String number = CodeRuleServiceHelper.getNumber(entityKey, bill, orgId == null ? null : String.valueOf(orgId));
        if (number == null) {
            number = defaultNumber;
        }
        if (number == null) {
            // The error text comes from FcaBizResource, so it is shown in the current language.
            throw new KDBizException(new FcaBizResource().getNoUpbillno());
        }
        return number;
    }
}
