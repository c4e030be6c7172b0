/*
 * Executes automatic transfers through an execution service with a validator written for
 * execution. It also registers the common automatic-transfer validator, so both sets of checks
 * apply to execution.
 */
package kd.tmc.fca.opplugin.autotrans;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.autotrans.AutoTransExecService;
import kd.tmc.fca.business.validate.autotrans.AutoTransCommonValidator;
import kd.tmc.fca.business.validate.autotrans.AutoTransExecValidator;

/**
 * @Descripition 自动调剂执行
 */
public class AutoTransExecOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new AutoTransExecService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new AutoTransExecValidator();
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // Super is called first so the base registration is kept. The common validator is then
        // added to it rather than put in its place.
        super.onAddValidators(e);
        e.addValidator(new AutoTransCommonValidator());
    }
}
