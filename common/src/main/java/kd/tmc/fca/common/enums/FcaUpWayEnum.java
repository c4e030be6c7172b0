/*
 * Lists the up-transfer ways stored in a strategy's upway: full amount, fixed quota, proportion
 * and safety balance. In AmtCalcHelperTest, ISFULLAMT transfers the balance above the account
 * minimum and ISUPQUOTA transfers upquotaamt.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 划拨策略上行方式（upway）
 */
public enum FcaUpWayEnum {
    ISFULLAMT(new MultiLangEnumBridge("全额", "FcaUpWayEnum_0", "tmc-fca-common"), "isfullamt"),
    ISUPQUOTA(new MultiLangEnumBridge("定额", "FcaUpWayEnum_1", "tmc-fca-common"), "isupquota"),
    ISSCALE(new MultiLangEnumBridge("比例", "FcaUpWayEnum_2", "tmc-fca-common"), "isscale"),
    ISSAFETY(new MultiLangEnumBridge("安全余额", "FcaUpWayEnum_3", "tmc-fca-common"), "issafety");

    private MultiLangEnumBridge name;
    private String value;

    FcaUpWayEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }
}
