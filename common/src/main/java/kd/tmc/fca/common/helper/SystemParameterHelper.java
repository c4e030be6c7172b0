/*
 * Reads the boolean "isshowinternalaccount" parameter of the AM application for an organization
 * id, using the lookup inherited from TmcParameterHelper.
 */
package kd.tmc.fca.common.helper;

import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

public class SystemParameterHelper extends TmcParameterHelper {

    /**
     * 是否显示内部账户
     */
    public static boolean isShowInternalAccount(long orgId) {
        return getAppBoolParameter(TmcAppEnum.AM.getId(), orgId, "isshowinternalaccount");
    }
}
