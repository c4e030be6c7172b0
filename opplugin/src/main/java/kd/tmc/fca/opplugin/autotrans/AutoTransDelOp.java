/*
 * Attaches the delete service to the automatic-transfer delete operation and returns no validator,
 * so this plugin adds no checks on delete.
 */
package kd.tmc.fca.opplugin.autotrans;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.autotrans.AutoTransDelService;

/**
 * @Descripition 自动调剂删除
 */
public class AutoTransDelOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new AutoTransDelService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Null: deletion goes to the service without a validator from this plugin.
        return null;
    }
}
