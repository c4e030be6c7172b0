/*
 * Unsubmit validator that lets every bill through: validate loops over the entities but makes no
 * check and adds no message.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class TransBillUnSubmitValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {

        }
    }
}
