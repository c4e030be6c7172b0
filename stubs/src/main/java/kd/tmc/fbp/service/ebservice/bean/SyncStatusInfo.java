// Stand-in for the host platform (fbp): a bank-interface bean, the payment status the bank reports for one pay bill, with its entry details; plain getters/setters for JSON.
package kd.tmc.fbp.service.ebservice.bean;

import java.util.List;

import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class SyncStatusInfo {

    private Long payBillId;
    private String entityType;
    private EBResultStatusCode statusCode;
    private String errMsg;
    private List<SyncStatusDetail> detailList;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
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

    public List<SyncStatusDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<SyncStatusDetail> detailList) {
        this.detailList = detailList;
    }
}
