// Stand-in for the host platform (fbp): a bank-interface bean, one payment to generate a bank bill from (pay bill and entry, entity, accounts, currency, amount); plain getters/setters for JSON.
package kd.tmc.fbp.service.ebservice.bean;

import java.math.BigDecimal;

public class TransInfo {

    private Long payBillId;
    private Long payBillEntryId;
    private String entityType;
    private Long payAcctId;
    private Long recAcctId;
    private Long currencyId;
    private BigDecimal amount;

    public Long getPayBillId() {
        return payBillId;
    }

    public void setPayBillId(Long payBillId) {
        this.payBillId = payBillId;
    }

    public Long getPayBillEntryId() {
        return payBillEntryId;
    }

    public void setPayBillEntryId(Long payBillEntryId) {
        this.payBillEntryId = payBillEntryId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getPayAcctId() {
        return payAcctId;
    }

    public void setPayAcctId(Long payAcctId) {
        this.payAcctId = payAcctId;
    }

    public Long getRecAcctId() {
        return recAcctId;
    }

    public void setRecAcctId(Long recAcctId) {
        this.recAcctId = recAcctId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
