package kd.tmc.fca.opplugin.transbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.helper.VoucherCheckHepler;

/**
 * 付款后对已付款单据执行凭证校验（最终一致性服务）
 */
public class TransBillPayTxService extends EventualConsistencyService {

	/**
	 * Eventual-consistency step. It loads each id as param.getFormType() and voucher-checks only
	 * bills stored as PAYED. The response is always null.
	 */
	@Override
	public DtxResponse execute(Object obj, Object ctx) throws Exception {
		TransBillPayParam param = (TransBillPayParam)obj;
		// 对已付款单据 进行校验
		for (Long id : param.getIdList()) {
			// The whole bill is loaded because doVoucherCheck receives this object.
			DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, param.getFormType());
			if (BillStatusEnum.PAYED.getValue().equals(bill.getString("billstatus"))) 
				VoucherCheckHepler.doVoucherCheck(bill);// 执行校验
		}

		return null;
	}

}
