/*
 * Lists the success and fail states of an auto-transfer log. value is the stored code. getName
 * resolves the localized label through MultiLangEnumBridge on each call, so it follows the current
 * language.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 自动划拨日志执行状态
 */
public enum ExecstatusEnum {
    SUCCESS(new MultiLangEnumBridge("成功", "ExecstatusEnum_0", "tmc-fca-common"), "success"),
    FAIL(new MultiLangEnumBridge("失败", "ExecstatusEnum_1", "tmc-fca-common"), "fail");

    private MultiLangEnumBridge name;
    private String value;

    ExecstatusEnum(MultiLangEnumBridge name, String value) {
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
