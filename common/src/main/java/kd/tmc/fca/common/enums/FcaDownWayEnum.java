/*
 * Lists the down-transfer ways stored in a strategy's downway: top up to a fixed balance, or a
 * fixed quota. AmtCalcHelperTest exercises ISPOLISH, where the shortfall below solidbal is what
 * gets transferred down.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 划拨策略下行方式（downway）
 */
public enum FcaDownWayEnum {
    ISPOLISH(new MultiLangEnumBridge("补足固定余额", "FcaDownWayEnum_0", "tmc-fca-common"), "ispolish"),
    ISDOWNQUOTA(new MultiLangEnumBridge("定额", "FcaDownWayEnum_1", "tmc-fca-common"), "isdownquota");

    private MultiLangEnumBridge name;
    private String value;

    FcaDownWayEnum(MultiLangEnumBridge name, String value) {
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
