// Stand-in for the host platform (fbp): a service call's result (status, message), returned as JSON; SUCCESS until set.
package kd.tmc.fbp.common.constant;

public class RpcResult {

    private RpcResultStatusCode statusCode = RpcResultStatusCode.SUCCESS;
    private String message;

    public RpcResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(RpcResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
