// Stand-in for the host platform (fbp): how a bank transaction detail was received (bei_transdetail.receredtype).
package kd.tmc.fbp.common.enums;

public enum ReceredtypeEnum {
    ACCOUNTED("accounted");

    private final String value;

    ReceredtypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
