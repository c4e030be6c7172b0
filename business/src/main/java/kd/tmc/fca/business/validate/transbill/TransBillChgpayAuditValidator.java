/*
 * Placeholder validator for auditing a pay-channel change; its validate adds no errors, so every
 * entity passes.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 变更支付渠道审核 validator
 */
public class TransBillChgpayAuditValidator extends AbstractTmcBizOppValidator {

    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
    }
}
