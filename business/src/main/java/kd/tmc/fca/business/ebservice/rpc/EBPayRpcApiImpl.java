/*
 * Passes the entity name and status info unchanged to a facade obtained from
 * EBServiceFacadeFactory and returns its result as is, holding no state of its own.
 */
package kd.tmc.fca.business.ebservice.rpc;

import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fca.business.ebservice.api.EBServiceFacadeFactory;

/**
 * 银企调用本应用的付款接口（服务名 PayRpcApiService）：同步付款单据状态
 */
public class EBPayRpcApiImpl {

	public SyncStatusResult syncPayBillStatus(String entityName, SyncStatusInfo syncStatusInfo) {
		return EBServiceFacadeFactory.getBankService().syncPayBillStatus(entityName, syncStatusInfo);
	}
}
