/*
 * Distributed-transaction step that cancels downstream bills pushed from transfer bills. It
 * unpacks a TxServiceParam, reloads the bills and cancels the cash, inner-account and ifm bills
 * for the given entries.
 */
package kd.tmc.fca.business.opservice.transbill;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fca.common.helper.TransBillPushHelper;
import kd.tmc.fca.common.model.TxServiceParam;

/**
 * 上划下拨单取消付款时取消已推送下游单据的分布式事务服务
 *
 */
public class TransBillCancelPayTxService extends EventualConsistencyService {

	private static final Log logger = LogFactory.getLog(TransBillCancelPayTxService.class);

	public DtxResponse execute(Object serviceParam, Object extra) {
		logger.info("上划下拨单调用出纳取消付款微服务分布式事务begin，arg0:{}", serviceParam);

		TxServiceParam txParam = (TxServiceParam) serviceParam;
		Object[] params = txParam.getParams();

		// Parameters are positional: [0] is the bill id list, [1] is the entry ids to cancel, and
		// [2] is the entity name used to look up the data type.
		List<Long> ids = (List<Long>) params[0];
		DynamicObject[] dataEntities = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType((String)params[2]));

		this.cancelPushedBills(dataEntities, (List<String>) params[1]);

		// Returns null whether or not anything was cancelled, and an exception from a helper
		// propagates out of execute.
		return null;
	}

	/**
	 * Cash and inner-account bills are cancelled for every bill in a first pass, and ifm bills
	 * only in a second pass after that.
	 */
	private void cancelPushedBills(DynamicObject[] dataEntities, List<String> toCancelEntryIds)	{
		for (DynamicObject transBill : dataEntities) {
			TransBillPushHelper.cancelCasBill(new DynamicObject[]{ transBill }, toCancelEntryIds);
			TransBillPushHelper.cancelCasInnerAcctBill(new DynamicObject[]{ transBill }, toCancelEntryIds);
		}
		for (DynamicObject transBill : dataEntities) {
			TransBillPushHelper.cancelIfmBill(new DynamicObject[]{ transBill }, toCancelEntryIds);
		}
	}
}
