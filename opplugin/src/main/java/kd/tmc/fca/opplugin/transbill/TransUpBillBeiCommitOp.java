/*
 * Fills the AbstractTransBillCommitBeOp hooks for the up-transfer bill: its entity name, its
 * database table, the bank-side entity name and its validator, mirroring the down-transfer commit
 * operation.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.business.validate.transbill.TransBillPayValidator;
import kd.tmc.fca.common.enums.FcaTransTypeEnum;

/**
 * 上划单，提交银企互联
 */
public class TransUpBillBeiCommitOp extends AbstractTransBillCommitBeOp {

    @Override
    public String getEntityName() {
        return "fca_transupbill";
    }

    @Override
    public String getEntityTable() {
        return "T_FCA_TRANSUPBILL";
    }

    @Override
    public String getBankEntityName() {
        return "bei_banktransupbill";
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Uses the pay validator with Boolean.TRUE and the TRANSUP transfer type.
        return new TransBillPayValidator(Boolean.TRUE, FcaTransTypeEnum.TRANSUP);
    }

}
