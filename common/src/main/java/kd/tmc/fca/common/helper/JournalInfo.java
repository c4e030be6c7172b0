/*
 * Holds the data of one journal record as a serializable bean. It carries organization, currency,
 * cash and bank accounts, cashier and settlement type, several dates, source-bill details,
 * counterparty data, amounts, status strings and a list of JournalEntryInfo rows. Each property is
 * a plain field whose getter and setter store and return values unchanged. Nothing is validated,
 * derived or kept in step between fields, and no call order is required.
 */
package kd.tmc.fca.common.helper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class JournalInfo implements Serializable {


    /**
     * Fixed stream version id. Changing it makes instances serialized with the current value fail
     * to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 413029708084876565L;
    /**
     * The DynamicObject references here and the Long ids from orgId onward are independent fields.
     * Setting org does not set orgId, so a producer must fill whichever form its consumer reads,
     * or both.
     */
    private DynamicObject org;
    private DynamicObject currency;
    private DynamicObject accountCash;
    private DynamicObject accountBank;
    private DynamicObject cashier;
    private DynamicObject settlementType;
    private String paychannel;
    /**
     * Dates are kept by reference. If a caller later mutates the Date it passed in, the value held
     * here changes too.
     */
    private Date payDate;
    private Date bookDate;
    private Date bizDate;
    private String description;
    private String sourceBillType;
    private String sourceBillNumber;
    private String settlementNumber;
    /**
     * Primitive fields read 0 when never set, unlike the boxed id fields below, which read null.
     */
    private long sourceBillId;
    private int direction;
    private int source;
    private Date relatedBizDate;
    private String ticketNumber;
    /**
     * The line number defaults to 0, and nothing here numbers records or entries automatically.
     */
    private  int lineno;
    private String oppUnit;
    private String oppAcctNumber;
    private String oppBank;
    /**
     * The four amounts start as null and are not computed from one another here. For example,
     * localAmount is never derived from debitAmount or creditAmount and exchangeRate by this
     * class.
     */
    private BigDecimal creditAmount;
    private BigDecimal debitAmount;
    private BigDecimal localAmount;
    private BigDecimal exchangeRate;
    private String batchNo;
    /**
     * Status and flag values are free strings, and no allowed set of values is checked.
     */
    private String verifyStatus;
    private String bankCheckFlag;
    private Date pd;
    /**
     * Starts as an empty list, so getEntry returns a non-null list unless setEntry is given null.
     */
    private List<JournalEntryInfo> entry = new ArrayList<JournalEntryInfo>();
    /**
     * Boxed ids stay null until set. Assigning an unset one to a primitive long unboxes it and
     * throws NullPointerException.
     */
    private Long orgId;
    private Long currencyId;
    private Long accountCashId;
    private Long accountBankId;
    private Long cashierId;
    private Long settlementTypeId;

    public DynamicObject getOrg() {
        return org;
    }

    public void setOrg(DynamicObject org) {
        this.org = org;
    }

    public DynamicObject getCurrency() {
        return currency;
    }

    public void setCurrency(DynamicObject currency) {
        this.currency = currency;
    }

    public DynamicObject getAccountCash() {
        return accountCash;
    }

    public void setAccountCash(DynamicObject accountCash) {
        this.accountCash = accountCash;
    }

    public DynamicObject getAccountBank() {
        return accountBank;
    }

    public void setAccountBank(DynamicObject accountBank) {
        this.accountBank = accountBank;
    }

    public DynamicObject getCashier() {
        return cashier;
    }

    public void setCashier(DynamicObject cashier) {
        this.cashier = cashier;
    }

    public DynamicObject getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(DynamicObject settlementType) {
        this.settlementType = settlementType;
    }

    public Date getBookDate() {
        return bookDate;
    }

    public void setBookDate(Date bookDate) {
        this.bookDate = bookDate;
    }

    public Date getBizDate() {
        return bizDate;
    }

    public void setBizDate(Date bizDate) {
        this.bizDate = bizDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSourceBillType() {
        return sourceBillType;
    }

    public void setSourceBillType(String sourceBillType) {
        this.sourceBillType = sourceBillType;
    }

    public String getSourceBillNumber() {
        return sourceBillNumber;
    }

    public void setSourceBillNumber(String sourceBillNumber) {
        this.sourceBillNumber = sourceBillNumber;
    }

    public String getSettlementNumber() {
        return settlementNumber;
    }

    public void setSettlementNumber(String settlementNumber) {
        this.settlementNumber = settlementNumber;
    }

    /**
     * Returns 0 for a record whose source bill id was never set, which cannot be told apart from
     * an explicit 0.
     */
    public long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    /**
     * Reads 0 until setDirection is called, and this class attaches no meaning to any value.
     */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public Date getRelatedBizDate() {
        return relatedBizDate;
    }

    public void setRelatedBizDate(Date relatedBizDate) {
        this.relatedBizDate = relatedBizDate;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public int getLineno() {
        return lineno;
    }

    public void setLineno(int lineno) {
        this.lineno = lineno;
    }

    public String getOppUnit() {
        return oppUnit;
    }

    public void setOppUnit(String oppUnit) {
        this.oppUnit = oppUnit;
    }

    public String getOppAcctNumber() {
        return oppAcctNumber;
    }

    public void setOppAcctNumber(String oppAcctNumber) {
        this.oppAcctNumber = oppAcctNumber;
    }

    public String getOppBank() {
        return oppBank;
    }

    public void setOppBank(String oppBank) {
        this.oppBank = oppBank;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(BigDecimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    public BigDecimal getLocalAmount() {
        return localAmount;
    }

    public void setLocalAmount(BigDecimal localAmount) {
        this.localAmount = localAmount;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(String verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public String getBankCheckFlag() {
        return bankCheckFlag;
    }

    public void setBankCheckFlag(String bankCheckFlag) {
        this.bankCheckFlag = bankCheckFlag;
    }

    public Date getPd() {
        return pd;
    }

    public void setPd(Date pd) {
        this.pd = pd;
    }

    /**
     * Returns the live list, not a copy, so callers can append entries directly and see one
     * another's changes.
     */
    public List<JournalEntryInfo> getEntry() {
        return entry;
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show through getEntry.
     */
    public void setEntry(List<JournalEntryInfo> entry) {
        this.entry = entry;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public Long getAccountCashId() {
        return accountCashId;
    }

    public void setAccountCashId(Long accountCashId) {
        this.accountCashId = accountCashId;
    }

    public Long getAccountBankId() {
        return accountBankId;
    }

    public void setAccountBankId(Long accountBankId) {
        this.accountBankId = accountBankId;
    }

    public Long getCashierId() {
        return cashierId;
    }

    public void setCashierId(Long cashierId) {
        this.cashierId = cashierId;
    }

    public Long getSettlementTypeId() {
        return settlementTypeId;
    }

    public void setSettlementTypeId(Long settlementTypeId) {
        this.settlementTypeId = settlementTypeId;
    }

    public String getPaychannel() {
        return paychannel;
    }

    public void setPaychannel(String paychannel) {
        this.paychannel = paychannel;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }
}
