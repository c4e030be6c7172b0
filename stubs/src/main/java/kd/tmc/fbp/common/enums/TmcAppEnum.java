// Stand-in for the host platform (fbp): the treasury applications and their app ids.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    AM("am"), FCA("fca");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
