/*
 * Lists the settlement type categories of bd_settlementtype.settlementtype: commercial draft, bank
 * draft and cheque. value is the stored code, and getName resolves the localized label on each
 * call.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 结算方式类别（bd_settlementtype.settlementtype）
 */
public enum SettleMentTypeEnum {
    BUSINESS(new MultiLangEnumBridge("商业汇票", "SettleMentTypeEnum_0", "tmc-fca-common"), "business"),
    BANK(new MultiLangEnumBridge("银行汇票", "SettleMentTypeEnum_1", "tmc-fca-common"), "bank"),
    CHECK(new MultiLangEnumBridge("支票", "SettleMentTypeEnum_2", "tmc-fca-common"), "check");

    private MultiLangEnumBridge name;
    private String value;

    SettleMentTypeEnum(MultiLangEnumBridge name, String value) {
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
