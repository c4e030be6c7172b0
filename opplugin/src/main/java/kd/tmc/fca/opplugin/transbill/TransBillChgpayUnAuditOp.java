/*
 * Supplies the Chgpay unaudit operation with TransBillChgpayUnAuditService and
 * TransBillChgpayUnAuditValidator, and leaves the rest of the operation flow to the
 * TmcOperationServicePlugIn base.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChgpayUnAuditService;
import kd.tmc.fca.business.validate.transbill.TransBillChgpayUnAuditValidator;

/**
 * 转应付单反审核操作插件
 */
public class TransBillChgpayUnAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // The service is built without arguments, unlike the cancel-pay service, which receives
        // the entity's field keys.
        return new TransBillChgpayUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillChgpayUnAuditValidator();
    }
}
