/*
 * Supplies the push-to-internal-finance operation for transfer bills with TransBillPushIfmService
 * and TransBillPayIfmValidator, and inherits all other steps from TmcOperationServicePlugIn.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillPushIfmService;
import kd.tmc.fca.business.validate.transbill.TransBillPayIfmValidator;

/**
 * 转账单，推送内部金融
 */
public class TransBillPushIfmOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // A new service instance, built without arguments, is returned on every call.
        return new TransBillPushIfmService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillPayIfmValidator();
    }
}
