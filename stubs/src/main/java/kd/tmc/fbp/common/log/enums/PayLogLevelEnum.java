// Stand-in for the host platform (fbp): levels of a pay-trace log line.
package kd.tmc.fbp.common.log.enums;

public enum PayLogLevelEnum {
    INFO("info"), ERROR("error");

    private final String value;

    PayLogLevelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
