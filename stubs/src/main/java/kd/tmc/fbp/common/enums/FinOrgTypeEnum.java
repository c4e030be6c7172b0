// Stand-in for the host platform (fbp): financial institution types (finorgtype); the value is this stand-in's own.
package kd.tmc.fbp.common.enums;

public enum FinOrgTypeEnum {
    BANK("0");

    private final String value;

    FinOrgTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
