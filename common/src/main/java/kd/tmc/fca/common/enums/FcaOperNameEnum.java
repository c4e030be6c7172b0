/*
 * Lists the operations an auto-transfer scheme can run, stored in opername. They range from saving
 * and submitting transfer apply bills to saving transfer bills, optionally submitting them to
 * bank-enterprise direct link. value is the stored code, and getName resolves the localized label
 * on each call.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 自动划拨方案的执行操作（opername）
 */
public enum FcaOperNameEnum {
    DOSUBMITBEI(new MultiLangEnumBridge("保存并提交银企", "FcaOperNameEnum_0", "tmc-fca-common"), "dosubmitbei"),
    SAVE_TRANSFER_APPLY(new MultiLangEnumBridge("保存调拨申请单", "FcaOperNameEnum_1", "tmc-fca-common"), "save_transfer_apply"),
    SUBMIT_TRANSFER_APPLY(new MultiLangEnumBridge("提交调拨申请单", "FcaOperNameEnum_2", "tmc-fca-common"), "submit_transfer_apply"),
    SAVE_TRANSFER(new MultiLangEnumBridge("保存调拨单", "FcaOperNameEnum_3", "tmc-fca-common"), "save_transfer"),
    SAVE_TRANSFER_SUBMIT_BEI(new MultiLangEnumBridge("保存调拨单并提交银企", "FcaOperNameEnum_4", "tmc-fca-common"), "save_transfer_submit_bei");

    private MultiLangEnumBridge name;
    private String value;

    FcaOperNameEnum(MultiLangEnumBridge name, String value) {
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
