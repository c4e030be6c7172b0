/*
 * Names the account group entry fields that batch entry can fill: transfer strategy, auto up
 * scheme and auto down scheme. Each value is the field key itself, so it can be used directly to
 * set a field on an entry row.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 批量录入字段，值为账户组分录字段标识
 */
public enum FcaBatchInputFieldEnum {
    TRANSTRATEGY(new MultiLangEnumBridge("划拨策略", "FcaBatchInputFieldEnum_0", "tmc-fca-common"), "transtrategy"),
    AUTOTRANSUP(new MultiLangEnumBridge("自动上划方案", "FcaBatchInputFieldEnum_1", "tmc-fca-common"), "autotransup"),
    AUTOTRANSDOWN(new MultiLangEnumBridge("自动下拨方案", "FcaBatchInputFieldEnum_2", "tmc-fca-common"), "autotransdown");

    private MultiLangEnumBridge name;
    private String value;

    FcaBatchInputFieldEnum(MultiLangEnumBridge name, String value) {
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
