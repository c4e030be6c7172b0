/*
 * Lists the states of a transfer entry row (entrys.state): normal, discard, delete and back.
 * getName(String) maps a stored value back to its localized label. AmtCalcHelperTest shows that
 * discarded rows are left out of the paying amount.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 划拨明细状态（entrys.state）
 */
public enum FcaTransDetailStatusEnum {
    NORMAL(new MultiLangEnumBridge("正常", "FcaTransDetailStatusEnum_0", "tmc-fca-common"), "normal"),
    DISCARD(new MultiLangEnumBridge("丢弃", "FcaTransDetailStatusEnum_1", "tmc-fca-common"), "discard"),
    DELETE(new MultiLangEnumBridge("删除", "FcaTransDetailStatusEnum_2", "tmc-fca-common"), "delete"),
    BACK(new MultiLangEnumBridge("打回", "FcaTransDetailStatusEnum_3", "tmc-fca-common"), "back");

    private MultiLangEnumBridge name;
    private String value;

    FcaTransDetailStatusEnum(MultiLangEnumBridge name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name.loadKDString();
    }

    public String getValue() {
        return value;
    }

    //根据值取名称
    public static String getName(String value) {
        // A linear scan over the constants. Calling equals on the constant's value means a null
        // argument just matches nothing.
        for (FcaTransDetailStatusEnum e : values()) {
            if (e.getValue().equals(value)) {
                return e.getName();
            }
        }
        // Unknown or null values give null, so callers must handle a missing label.
        return null;
    }
}
