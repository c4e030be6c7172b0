// Stand-in for the host platform (fbp): bill statuses shared by the applications' bills.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C"), PAYED("D"), PAYING("P"), BEING("E"), DISCARD("F");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
