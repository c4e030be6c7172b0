// Stand-in for the host platform (fbp): a bank-interface bean, the payment status the bank reports for one pay bill entry; plain getters/setters for JSON.
package kd.tmc.fbp.service.ebservice.bean;

public class SyncStatusDetail {

    private Long payBillEntryId;
    private String bankEntryPayStatus;
    private String bankMsg;
    private String bankDetailSeqId;

    public Long getPayBillEntryId() {
        return payBillEntryId;
    }

    public void setPayBillEntryId(Long payBillEntryId) {
        this.payBillEntryId = payBillEntryId;
    }

    public String getBankEntryPayStatus() {
        return bankEntryPayStatus;
    }

    public void setBankEntryPayStatus(String bankEntryPayStatus) {
        this.bankEntryPayStatus = bankEntryPayStatus;
    }

    public String getBankMsg() {
        return bankMsg;
    }

    public void setBankMsg(String bankMsg) {
        this.bankMsg = bankMsg;
    }

    public String getBankDetailSeqId() {
        return bankDetailSeqId;
    }

    public void setBankDetailSeqId(String bankDetailSeqId) {
        this.bankDetailSeqId = bankDetailSeqId;
    }
}
