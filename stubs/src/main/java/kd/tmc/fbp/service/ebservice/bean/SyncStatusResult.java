// Stand-in for the host platform (fbp): a bank-interface bean, the result of syncing a pay bill with the bank status; plain getters/setters for JSON.
package kd.tmc.fbp.service.ebservice.bean;

import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class SyncStatusResult {

    private EBResultStatusCode statusCode;
    private String errMsg;

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(EBResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
