/*
 * Auto-processing operation for transfer bills: TransBillAutoService does the business work and
 * TransBillAutoValidator does the checking, and a new instance of each is created on every call.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillAutoService;
import kd.tmc.fca.business.validate.transbill.TransBillAutoValidator;

/**
 * 转账单-自动处理Op
 */
public class TransBillAutoOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillAutoService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return new TransBillAutoValidator();
	}

}
