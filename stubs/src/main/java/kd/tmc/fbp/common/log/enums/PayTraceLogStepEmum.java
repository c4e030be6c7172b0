// Stand-in for the host platform (fbp): steps of a payment in the pay-trace log.
package kd.tmc.fbp.common.log.enums;

public enum PayTraceLogStepEmum {
    CREATE("create"), SIGN("sign"), PAY("pay");

    private final String value;

    PayTraceLogStepEmum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
