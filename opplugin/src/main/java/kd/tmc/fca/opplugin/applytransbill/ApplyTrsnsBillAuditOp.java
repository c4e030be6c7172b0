/*
 * Provides the transfer-request audit operation with an audit service and an audit validator. The
 * class is spelled ApplyTrsnsBillAuditOp, so anything that refers to this plugin must use that
 * exact spelling.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.applytransbill.ApplyTransBillAuditService;
import kd.tmc.fca.business.validate.applytransbill.ApplyTransBillAuditValidator;

/**
 * @Descripition 转账申请单审核
 */
public class ApplyTrsnsBillAuditOp extends TmcOperationServicePlugIn {
    /**
     * A new audit service instance is returned on each call.
     */
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ApplyTransBillAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        return new ApplyTransBillAuditValidator();
    }
}
