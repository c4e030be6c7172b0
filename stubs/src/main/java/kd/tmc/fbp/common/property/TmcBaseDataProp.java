// Stand-in for the host platform (fbp): base of the base-data property-name constants.
package kd.tmc.fbp.common.property;

public class TmcBaseDataProp {
}
