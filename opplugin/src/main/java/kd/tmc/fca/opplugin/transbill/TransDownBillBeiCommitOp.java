/*
 * Fills the AbstractTransBillCommitBeOp hooks for the down-transfer bill: its entity name, its
 * database table, the bank-side entity name and its validator.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.business.validate.transbill.TransBillPayValidator;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

/**
 * 下拨单，提交银企互联
 */
public class TransDownBillBeiCommitOp extends AbstractTransBillCommitBeOp{

    @Override
    public String getEntityName() {
        return "fca_transdownbill";
    }

    @Override
    public String getEntityTable() {
        return "T_FCA_TRANSDOWNBILL";
    }

    @Override
    public String getBankEntityName() {
        return "bei_banktransdownbill";
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Reuses the pay validator, set up with Boolean.TRUE and the TRANSDOWN transfer type.
        return new TransBillPayValidator(Boolean.TRUE, FcaTransTypeEnum.TRANSDOWN);
    }

}
