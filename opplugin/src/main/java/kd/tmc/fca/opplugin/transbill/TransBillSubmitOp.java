/*
 * Supplies the submit operation for transfer bills with TransBillSubmitService and
 * TransBillSubmitValidator, and takes all other behaviour from TmcOperationServicePlugIn.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillSubmitService;
import kd.tmc.fca.business.validate.transbill.TransBillSubmitValidator;

public class TransBillSubmitOp extends TmcOperationServicePlugIn {

    @Override
    public ITmcBizOppService getBizOppService() {
        return new TransBillSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // A new validator with no constructor arguments is returned on every call.
        return new TransBillSubmitValidator();
    }

}
