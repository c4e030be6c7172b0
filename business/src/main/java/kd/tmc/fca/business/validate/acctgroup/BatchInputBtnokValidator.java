/*
 * Rejects a batch input when its strategy and both auto-transfer contents are all empty; one
 * filled field is enough to pass.
 */
package kd.tmc.fca.business.validate.acctgroup;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.errorcode.AcctGroupErrorCode;
import kd.tmc.fca.common.exception.FcaException;
import kd.tmc.fca.common.property.FcaBatchInputProp;

/**
 * 批量录入面板确定：批量录入内容不能为空
 */
public class BatchInputBtnokValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        // The three fields read in validate.
        selector.add(FcaBatchInputProp.BATCHCONTENT_STRATEGY);
        selector.add(FcaBatchInputProp.BATCHCONTENT_AUTOUP);
        selector.add(FcaBatchInputProp.BATCHCONTENT_AUTODOWN);
        return selector;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity extendedDataEntity : dataEntity) {
            DynamicObject batchInput = extendedDataEntity.getDataEntity();
            // Checked per data entity, so with three entities where only the first is empty, only
            // the first gets an error.
            if (EmptyUtil.isEmpty(batchInput.get(FcaBatchInputProp.BATCHCONTENT_STRATEGY))
                    && EmptyUtil.isEmpty(batchInput.get(FcaBatchInputProp.BATCHCONTENT_AUTOUP))
                    && EmptyUtil.isEmpty(batchInput.get(FcaBatchInputProp.BATCHCONTENT_AUTODOWN))) {
                // The exception is built only to take its localized message; it is not thrown, so
                // the remaining entities are still checked.
                addErrorMessage(extendedDataEntity, new FcaException(new AcctGroupErrorCode().BATCHCONTENT_CANNOTNULL()).getMessage());
            }
        }
    }
}
