/*
 * Gives the transfer-request save operation a validator but no business service, so this plugin
 * adds checks on save and no extra processing.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillSaveValidator;

/**
 * @Descripition 转账申请单保存操作插件
 */
public class ApplyTransBillSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // Null: nothing is supplied for save beyond the validator.
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ApplyTransBillSaveValidator();
    }
}
