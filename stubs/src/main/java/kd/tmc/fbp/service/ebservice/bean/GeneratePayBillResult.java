// Stand-in for the host platform (fbp): a bank-interface bean, the result of generating a bank bill for one pay bill; plain getters/setters for JSON.
package kd.tmc.fbp.service.ebservice.bean;

import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class GeneratePayBillResult {

    private Long payBillId;
    private Long bankBillId;
    private EBResultStatusCode statusCode;
    private String errMsg;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public Long getBankBillId() {
        return bankBillId;
    }

    public void setBankBillId(Long bankBillId) {
        this.bankBillId = bankBillId;
    }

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
