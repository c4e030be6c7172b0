/*
 * Lists the pay states of a transfer entry row (entrys.paystatus), from init through processing to
 * success or failure. getName(String) maps a stored code to its label. beiBankStatusTransfor folds
 * a bank-enterprise bill status into one of three of these codes.
 */
package kd.tmc.fca.common.enums;

import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fca.common.bridge.MultiLangEnumBridge;

/**
 * 划拨明细支付状态（entrys.paystatus）
 */
public enum FcaTransPayStatusEnum {
    INIT(new MultiLangEnumBridge("初始", "FcaTransPayStatusEnum_0", "tmc-fca-common"), "init"),
    BEIPROC(new MultiLangEnumBridge("银企处理中", "FcaTransPayStatusEnum_1", "tmc-fca-common"), "beiproc"),
    PAYPROC(new MultiLangEnumBridge("支付中", "FcaTransPayStatusEnum_2", "tmc-fca-common"), "payproc"),
    NOCONFIRM(new MultiLangEnumBridge("待确认", "FcaTransPayStatusEnum_3", "tmc-fca-common"), "noconfirm"),
    PAYSUCCESS(new MultiLangEnumBridge("支付成功", "FcaTransPayStatusEnum_4", "tmc-fca-common"), "paysuccess"),
    PAYFAIL(new MultiLangEnumBridge("支付失败", "FcaTransPayStatusEnum_5", "tmc-fca-common"), "payfail");

    private MultiLangEnumBridge name;
    private String value;

    FcaTransPayStatusEnum(MultiLangEnumBridge name, String value) {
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
        // Linear lookup by stored code; null or unknown input returns null.
        for (FcaTransPayStatusEnum e : values()) {
            if (e.getValue().equals(value)) {
                return e.getName();
            }
        }
        return null;
    }

    /**
     * 银行付款状态转支付状态：交易成功、交易失败为终态，其余（含异常 OF）视为支付中。
     */
    public static String beiBankStatusTransfor(String bankPayState) {
        // Only the TS and TF values of BeBillStatusEnum are final. The constant is compared first,
        // so a null bankPayState is handled.
        if (BeBillStatusEnum.TS.getValue().equals(bankPayState)) {
            return PAYSUCCESS.getValue();
        }
        if (BeBillStatusEnum.TF.getValue().equals(bankPayState)) {
            return PAYFAIL.getValue();
        }
        // Every other input, including null and any unlisted status, becomes payproc. A row
        // therefore stays in progress until a final bank status arrives.
        return PAYPROC.getValue();
    }
}
