/*
 * Takes the payment bill's entity name and the bank's status info and returns the outcome as a
 * SyncStatusResult.
 */
package kd.tmc.fca.business.ebservice.api;

import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;

/**
 * 银企服务：按银行返回的结果同步付款单据的支付状态
 */
public interface IEBServiceFacade {

	SyncStatusResult syncPayBillStatus(String entityName, SyncStatusInfo syncStatusInfo);
}
