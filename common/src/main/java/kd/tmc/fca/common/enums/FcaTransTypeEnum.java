/*
 * Lists the kinds of auto-transfer scheme: transfer up, transfer down and allocation. value is the
 * stored code, and getName loads the localized label on each call through MultiLangEnumBridge.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 自动划拨方案类型
 */
public enum FcaTransTypeEnum {
    TRANSUP(new MultiLangEnumBridge("上划", "FcaTransTypeEnum_0", "tmc-fca-common"), "transup"),
    TRANSDOWN(new MultiLangEnumBridge("下拨", "FcaTransTypeEnum_1", "tmc-fca-common"), "transdown"),
    TRANSFER(new MultiLangEnumBridge("调拨", "FcaTransTypeEnum_2", "tmc-fca-common"), "transfer");

    private MultiLangEnumBridge name;
    private String value;

    FcaTransTypeEnum(MultiLangEnumBridge name, String value) {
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
