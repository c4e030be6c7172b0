/*
 * Supplies the push-to-cashier operation for transfer bills with TransBillPushCasService and
 * TransBillPayPushCasValidator, and lets the TmcOperationServicePlugIn base handle the remaining
 * steps.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillPushCasService;
import kd.tmc.fca.business.validate.transbill.TransBillPayPushCasValidator;

/**
 * 转账单，推送出纳
 */
public class TransBillPushCasOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillPushCasService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Each call returns a new validator built with no arguments.
        return new TransBillPayPushCasValidator();
    }
}
