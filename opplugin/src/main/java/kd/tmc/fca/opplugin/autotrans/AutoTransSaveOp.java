/*
 * Gives the automatic-transfer save operation its save service and no validator, so this plugin
 * adds no checks on save.
 */
package kd.tmc.fca.opplugin.autotrans;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.autotrans.AutoTransSaveService;

/**
 * @Descripition 自动调剂保存
 */
public class AutoTransSaveOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new AutoTransSaveService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Null: save is handed to the service alone.
        return null;
    }
}
