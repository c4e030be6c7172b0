/*
 * Stops automatic transfers through a stop service. The operation is checked by a validator
 * written for stopping, plus the common automatic-transfer validator added in onAddValidators, the
 * same pattern the exec operation uses.
 */
package kd.tmc.fca.opplugin.autotrans;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.autotrans.AutoTransStopService;
import kd.tmc.fca.business.validate.autotrans.AutoTransCommonValidator;
import kd.tmc.fca.business.validate.autotrans.AutoTransStopValidator;

/**
 * @Descripition 自动调剂停止
 */
public class AutoTransStopOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new AutoTransStopService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new AutoTransStopValidator();
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Added after the super call, so it goes alongside what the base class registers and does
        // not take its place.
        e.addValidator(new AutoTransCommonValidator());
    }

}
