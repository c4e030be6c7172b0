/*
 * Runs the cancel-payment operation on transfer bills through TransBillCancelPayService and
 * TransBillCancelPayValidator. Once the operation transaction has finished, it reloads each bill's
 * status and runs the reverse voucher check on bills that are back in audit status.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillCancelPayService;
import kd.tmc.fca.business.validate.transbill.TransBillCancelPayValidator;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

public class TransBillCancelPayOp extends TmcOperationServicePlugIn {

	@Override
	public ITmcBizOppService getBizOppService() {
		// The service receives the key set of every field on the bill entity type.
		return new TransBillCancelPayService(billEntityType.getAllFields().keySet());
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return new TransBillCancelPayValidator();
	}
	
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		for (DynamicObject info : e.getDataEntities()) {
			// Status comes from a fresh load of just billstatus by primary key, not from the
			// entity passed in, and only bills stored as AUDIT get the reverse check.
			DynamicObject bill = BusinessDataServiceHelper.loadSingle(info.getPkValue(),
					info.getDataEntityType().getName(), "billstatus");
			if (BillStatusEnum.AUDIT.getValue().equals(bill.getString("billstatus"))) {
				VoucherCheckHepler.doCancelCoucherCheck(info);// 执行反校验 
			}
		}
	}
}
