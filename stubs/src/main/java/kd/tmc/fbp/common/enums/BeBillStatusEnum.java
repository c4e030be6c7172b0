// Stand-in for the host platform (fbp): payment states reported by the bank interface.
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {
    TS("TS"), TF("TF"), OF("OF");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
