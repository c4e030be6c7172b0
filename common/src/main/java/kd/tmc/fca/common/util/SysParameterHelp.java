/*
 * Reads boolean parameters of the FCA application for an organization through TmcParameterHelper.
 */
package kd.tmc.fca.common.util;

import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;

public class SysParameterHelp {

    /**
     * 取资金集中应用（FCA）在该组织下的布尔参数
     */
    public static boolean getFcaParameterBoolean(Long orgId, String key) {
        return TmcParameterHelper.getAppBoolParameter(TmcAppEnum.FCA.getId(), orgId, key);
    }
}
