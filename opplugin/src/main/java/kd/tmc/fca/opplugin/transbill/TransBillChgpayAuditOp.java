/*
 * Supplies the Chgpay audit operation with TransBillChgpayAuditService as its business service and
 * TransBillChgpayAuditValidator as its validator, and leaves the rest to the
 * TmcOperationServicePlugIn base.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChgpayAuditService;
import kd.tmc.fca.business.validate.transbill.TransBillChgpayAuditValidator;

/**
 * 转应付单审核操作插件
 */
public class TransBillChgpayAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // Each call builds a new service instance with no arguments.
        return new TransBillChgpayAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillChgpayAuditValidator();
    }
}
