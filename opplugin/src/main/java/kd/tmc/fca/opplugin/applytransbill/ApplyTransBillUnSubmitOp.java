/*
 * Hooks the transfer-request withdraw operation up to its unsubmit service and supplies no
 * validator of its own.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.applytransbill.ApplyTransBillUnSubmitService;

/**
 * @Descripition 转账申请单撤销
 */
public class ApplyTransBillUnSubmitOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ApplyTransBillUnSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Null: this plugin adds no checks of its own for unsubmit, so only the service is handed
        // to the base class.
        return null;
    }
}
