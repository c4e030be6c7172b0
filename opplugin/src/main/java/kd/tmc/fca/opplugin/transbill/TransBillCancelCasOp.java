/*
 * Cancel operation for transfer bills that hands the work to TransBillCancelCasService and returns
 * null in place of a validator.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillCancelCasService;

/**
 * 转账单-取消出纳处理Op
 */
public class TransBillCancelCasOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillCancelCasService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return null;
	}

}
