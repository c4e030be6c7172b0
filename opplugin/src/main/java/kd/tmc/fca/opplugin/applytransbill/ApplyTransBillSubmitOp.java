/*
 * Wires the transfer-request submit operation to a submit service and a submit validator. Each
 * getter builds a new instance on every call, and the base class decides when each one is used and
 * in what order.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.applytransbill.ApplyTransBillSubmitService;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillSubmitValidator;

/**
 * @Descripition 转账申请单提交
 */
public class ApplyTransBillSubmitOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ApplyTransBillSubmitService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ApplyTransBillSubmitValidator();
    }
}
