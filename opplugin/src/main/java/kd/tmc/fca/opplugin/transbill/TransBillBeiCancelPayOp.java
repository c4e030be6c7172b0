/*
 * Operation plug-in for transfer bills that hands the framework TransBillBeiCancelPayValidator as
 * its validator and no business service.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.validate.transbill.TransBillBeiCancelPayValidator;

public class TransBillBeiCancelPayOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        // No business service is returned, so this operation carries only
        // TransBillBeiCancelPayValidator.
        return null;
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // A new validator instance is built on each call, so no validator state is shared between
        // operations.
        return new TransBillBeiCancelPayValidator();
    }
}
