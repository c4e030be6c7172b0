// Stand-in for the host platform (fbp): the status of a service call's result.
package kd.tmc.fbp.common.constant;

public enum RpcResultStatusCode {
    SUCCESS, ERROR
}
