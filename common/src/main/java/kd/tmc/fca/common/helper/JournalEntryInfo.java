/*
 * A plain serializable holder for one cash-flow line: the counterparty unit, the amount in bill
 * currency, the local-currency amount and the fund flow item id. It has no logic; getters and
 * setters read and write the four fields directly, and nothing checks that the two amounts agree.
 */
package kd.tmc.fca.common.helper;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable cash-flow line of a JournalInfo record.
 */
public class JournalEntryInfo implements Serializable {

    /**
     * A fixed UID keeps serialized instances readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 5310428874102395517L;
    private String oppUnit;
    private BigDecimal amount;
    private BigDecimal localAmount;
    private Long fundFlowItemId;

    public String getOppUnit() {
        return oppUnit;
    }

    public void setOppUnit(String oppUnit) {
        this.oppUnit = oppUnit;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getLocalAmount() {
        return localAmount;
    }

    public void setLocalAmount(BigDecimal localAmount) {
        this.localAmount = localAmount;
    }

    public Long getFundFlowItemId() {
        return fundFlowItemId;
    }

    public void setFundFlowItemId(Long fundFlowItemId) {
        this.fundFlowItemId = fundFlowItemId;
    }
}
