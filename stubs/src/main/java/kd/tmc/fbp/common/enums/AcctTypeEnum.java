// Stand-in for the host platform (fbp): account types (bd_accountbanks.accttype); the values are this stand-in's own.
package kd.tmc.fbp.common.enums;

public enum AcctTypeEnum {
    IN("in"), OUT("out");

    private final String value;

    AcctTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
