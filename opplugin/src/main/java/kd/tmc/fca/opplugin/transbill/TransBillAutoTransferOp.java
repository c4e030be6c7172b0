/*
 * Auto-transfer operation for transfer bills: TransBillAutoTransferService does the business work
 * and TransBillAutoTransferValidator does the checking, and a new instance of each is created on
 * every call.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillAutoTransferService;
import kd.tmc.fca.business.validate.transbill.TransBillAutoTransferValidator;

/**
 * 转账单-自动转账Op
 */
public class TransBillAutoTransferOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillAutoTransferService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return new TransBillAutoTransferValidator();
	}

}
