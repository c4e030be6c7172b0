/*
 * Lists the pay channels of a transfer entry row (entrys.paychanel): bank-enterprise direct link,
 * online banking and counter. getName(String) turns a stored value back into its localized label.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 支付渠道（entrys.paychanel）
 */
public enum FcaTransPayChanEnum {
    BEI(new MultiLangEnumBridge("银企直联", "FcaTransPayChanEnum_0", "tmc-fca-common"), "bei"),
    ONLINE(new MultiLangEnumBridge("网银", "FcaTransPayChanEnum_1", "tmc-fca-common"), "online"),
    COUNTER(new MultiLangEnumBridge("柜台", "FcaTransPayChanEnum_2", "tmc-fca-common"), "counter");

    private MultiLangEnumBridge name;
    private String value;

    FcaTransPayChanEnum(MultiLangEnumBridge name, String value) {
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
        // Compares against each constant's value, so a null or unknown code reaches the null
        // return below without an exception.
        for (FcaTransPayChanEnum e : values()) {
            if (e.getValue().equals(value)) {
                return e.getName();
            }
        }
        return null;
    }
}
