/*
 * Lists the account group control modes, parent account and two-line collection. The stored values
 * match the management mode in AcctGroupProp, so the same string can be compared with either.
 * getName resolves the label on each call.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 账户组管控模式，值同 AcctGroupProp 的管理方式
 */
public enum FcaAcctControlModelEnum {
    PORTAL_ACCT(new MultiLangEnumBridge("母账户", "FcaAcctControlModelEnum_0", "tmc-fca-common"), "portal_acct"),
    INCOME_TWOLINE(new MultiLangEnumBridge("归集两路", "FcaAcctControlModelEnum_1", "tmc-fca-common"), "income_twoline");

    private MultiLangEnumBridge name;
    private String value;

    FcaAcctControlModelEnum(MultiLangEnumBridge name, String value) {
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
