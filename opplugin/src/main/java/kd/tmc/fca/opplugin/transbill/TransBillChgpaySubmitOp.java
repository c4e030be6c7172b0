/*
 * Supplies the Chgpay submit operation with TransBillChgpaySubmitService and
 * TransBillChgpaySubmitValidator, and inherits all other handling from TmcOperationServicePlugIn.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillChgpaySubmitService;
import kd.tmc.fca.business.validate.transbill.TransBillChgpaySubmitValidator;

/**
 * 转应付单提交操作插件
 */
public class TransBillChgpaySubmitOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillChgpaySubmitService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		// A fresh validator instance is created on every call, with no constructor arguments.
		return new TransBillChgpaySubmitValidator();
	}
	
}
