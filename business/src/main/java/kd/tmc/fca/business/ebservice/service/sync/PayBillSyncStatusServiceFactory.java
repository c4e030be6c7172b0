package kd.tmc.fca.business.ebservice.service.sync;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.service.ebservice.sync.IPayBillSyncStatusService;
import kd.tmc.fca.business.ebservice.service.sync.impl.TransBillSyncStatusService;

/**
 * 按付款单据实体取支付状态同步服务，目前只有上划单、下拨单
 */
public class PayBillSyncStatusServiceFactory {

	public static IPayBillSyncStatusService createSyncStatusService(String entityName) {
		// Chooses the sync service by entity name: the up and down transfer bills share one
		// service class.
		if ("fca_transupbill".equals(entityName) || "fca_transdownbill".equals(entityName)) {
			// A fresh instance per call.
			return new TransBillSyncStatusService();
		}
		// Any other name, null included, raises a business exception with the name placed in a
		// localized message.
		throw new KDBizException(String.format(ResManager.loadKDString("暂不支持单据:%s",
				"PayBillSyncStatusServiceFactory_0", "tmc-fca-business"), entityName));
	}
}
