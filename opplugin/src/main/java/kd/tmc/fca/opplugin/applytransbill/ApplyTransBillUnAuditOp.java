/*
 * Connects the transfer-request unaudit operation to its unaudit service and its unaudit
 * validator, each created fresh on every getter call.
 */
package kd.tmc.fca.opplugin.applytransbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.applytransbill.ApplyTransBillUnAuditService;
import kd.tmc.fca.business.validate.applytransbill.AppTransBillUnAuditValidator;

/**
 * @Descripition 转账申请单反审核
 */
public class ApplyTransBillUnAuditOp extends TmcOperationServicePlugIn {
    @Override
    public ITmcBizOppService getBizOppService() {
        return new ApplyTransBillUnAuditService();
    }

    @Override
    public AbstractTmcBizOppValidator getBizOppValidator() {
        // The validator class carries the prefix AppTransBill, not the ApplyTransBill prefix used
        // by the service, so the import must use that exact name.
        return new AppTransBillUnAuditValidator();
    }
}
