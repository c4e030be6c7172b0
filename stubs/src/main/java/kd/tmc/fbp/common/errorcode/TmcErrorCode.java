// Stand-in for the host platform (fbp): base of the applications' error-code factories.
package kd.tmc.fbp.common.errorcode;

public class TmcErrorCode {
}
