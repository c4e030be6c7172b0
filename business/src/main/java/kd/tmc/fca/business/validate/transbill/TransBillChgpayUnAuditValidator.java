/*
 * Placeholder validator for unauditing a pay-channel change; validate is empty, so every entity
 * passes without an error.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

/**
 * 变更支付渠道反审核 validator
 */
public class TransBillChgpayUnAuditValidator extends AbstractTmcBizOppValidator {
    @Override
    public void validate(final ExtendedDataEntity[] dataEntity) throws KDBizException {

    }
}
