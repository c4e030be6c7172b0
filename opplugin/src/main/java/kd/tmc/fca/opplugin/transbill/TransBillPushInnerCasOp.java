/*
 * Supplies the push-to-internal-cashier operation for transfer bills with
 * TransBillPushInnerCasService and TransBillPayPushCasInnerValidator, and lets the
 * TmcOperationServicePlugIn base drive the rest.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillPushInnerCasService;
import kd.tmc.fca.business.validate.transbill.TransBillPayPushCasInnerValidator;

/**
 * 转账单，推送内部出纳
 */
public class TransBillPushInnerCasOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillPushInnerCasService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // Each call builds a new validator with no constructor arguments, so no bill or option
        // data is passed in.
        return new TransBillPayPushCasInnerValidator();
    }
}
