// Stand-in for the host platform (fbp): base of the bill property-name constants.
package kd.tmc.fbp.common.property;

public class TmcBillDataProp {
}
