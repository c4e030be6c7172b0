/*
 * Audit operation for transfer bills: TransBillAuditService does the business work and
 * TransBillAuditValidator does the checking, and a new instance of each is created on every call.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillAuditService;
import kd.tmc.fca.business.validate.transbill.TransBillAuditValidator;

/**
 * 转账单-审核Op
 */
public class TransBillAuditOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillAuditService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return new TransBillAuditValidator();
	}

}
