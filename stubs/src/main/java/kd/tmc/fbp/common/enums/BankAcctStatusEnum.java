// Stand-in for the host platform (fbp): bank account statuses (bd_accountbanks.acctstatus).
package kd.tmc.fbp.common.enums;

public enum BankAcctStatusEnum {
    NORMAL("normal"), CLOSED("closed"), FREEZE("freeze");

    private final String value;

    BankAcctStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
