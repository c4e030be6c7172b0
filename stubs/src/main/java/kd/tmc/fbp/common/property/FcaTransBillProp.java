// Stand-in for the host platform (fbp): keys of the transfer bill form. The toolbar keys are not known: empty for now.
package kd.tmc.fbp.common.property;

public class FcaTransBillProp {

    public static final String[] TBMAIN_AUTH_BUTTONS = {};
}
