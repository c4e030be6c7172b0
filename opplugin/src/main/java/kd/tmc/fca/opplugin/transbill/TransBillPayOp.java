/*
 * Runs the pay operation on transfer bills through TransBillPayService and TransBillPayValidator.
 * After the operation transaction, it reloads each bill's status, voucher-checks those now in paid
 * status, and then fires the synctrigger operation on the whole batch.
 */
package kd.tmc.fca.opplugin.transbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.opservice.ITmcBizOppService;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fca.business.opservice.transbill.TransBillPayService;
import kd.tmc.fca.business.validate.transbill.TransBillPayValidator;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

public class TransBillPayOp extends TmcOperationServicePlugIn {
	
	@Override
	public ITmcBizOppService getBizOppService() {
		return new TransBillPayService();
	}

	@Override
	public AbstractTmcBizOppValidator getBizOppValidator() {
		return new TransBillPayValidator();
	}
	
	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		
		// The synctrigger call after this loop takes the entity type name from the first data
		// entity, so the batch must hold at least one entity.
		for (DynamicObject info : e.getDataEntities()) {
			// Reads billstatus from a fresh single-field load by primary key rather than from the
			// entity passed in.
			DynamicObject bill = BusinessDataServiceHelper.loadSingle(info.getPkValue(),
					info.getDataEntityType().getName(), "billstatus");
			if (BillStatusEnum.PAYED.getValue().equals(bill.getString("billstatus"))) {
				VoucherCheckHepler.doVoucherCheck(info);// 执行校验 
			}
		}
		// 触发同步操作
		TmcOperateServiceHelper.execOperate("synctrigger", e.getDataEntities()[0].getDataEntityType().getName(), e.getDataEntities(), OperateOption.create());
	}
}
