/*
 * Auto transfer accepts a single selection: with two or more bills every one gets the same error,
 * while one bill or none passes.
 */
package kd.tmc.fca.business.validate.transbill;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fca.common.resource.FcaBizResource;

/**
 * 自动划拨一次只处理一个方案：多选时全部报错
 */
public class TransBillAutoValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        // Three selected bills, for example, yield three messages.
        if (dataEntity.length > 1) {
            for (ExtendedDataEntity extendedDataEntity : dataEntity) {
                addErrorMessage(extendedDataEntity, FcaBizResource.getAutoNoMultiple());
            }
        }
    }
}
