/*
 * Supplies the unaudit operation for transfer bills with TransBillUnAuditService and
 * TransBillUnAuditValidator, and overrides nothing else from TmcOperationServicePlugIn.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillUnAuditService;
import kd.tmc.fca.business.validate.transbill.TransBillUnAuditValidator;

/**
 * 转账单反审核操作插件
 */
public class TransBillUnAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        // Unlike the cancel-pay operation, no voucher check is added after the transaction here.
        return new TransBillUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new TransBillUnAuditValidator();
    }
}
