/*
 * Lists where a transfer bill came from (sourcetype): created by auto-transfer, or generated.
 * value is the stored code, and getName resolves the localized label on each call.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 划拨单来源类型（sourcetype）
 */
public enum FcaTransSourceTypeEnum {
    AUTOTRAN(new MultiLangEnumBridge("自动划拨", "FcaTransSourceTypeEnum_0", "tmc-fca-common"), "autotran"),
    GENERATE(new MultiLangEnumBridge("生成", "FcaTransSourceTypeEnum_1", "tmc-fca-common"), "generate");

    private MultiLangEnumBridge name;
    private String value;

    FcaTransSourceTypeEnum(MultiLangEnumBridge name, String value) {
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
