/*
 * Supplies the discard-detail operation on transfer bills with TransBillDiscardDetailService and
 * TransBillDiscardDetailValidator, and overrides no operation hooks beyond these two factories.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillDiscardDetailService;
import kd.tmc.fca.business.validate.transbill.TransBillDiscardDetailValidator;

/**
 * 转应收单放弃明细操作插件
 */
public class TransBillDiscardDetailOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillDiscardDetailService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		// Each call returns a new validator built with no arguments.
		return new TransBillDiscardDetailValidator();
	}
}
