/*
 * Synchronizes a pay bill's bank payment status while holding a mutex keyed on the bill id, entity
 * name and operation name. If the lock is not obtained, it loads only the bill number and returns
 * an ERROR result whose message names that bill. Otherwise the factory supplies a sync service for
 * the entity name and the call is passed to it. Any exception becomes an ERROR result carrying the
 * stack trace, and the lock is released in finally.
 */
package kd.tmc.fca.business.ebservice.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.errorcode.TmcErrorCode;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.service.ebservice.sync.IPayBillSyncStatusService;
import kd.tmc.fca.business.ebservice.service.sync.PayBillSyncStatusServiceFactory;

public class EBServiceFacadeImpl implements IEBServiceFacade {

	/**
	 * Third part of the mutex key; request and release must pass the same three values or the lock
	 * is never freed.
	 */
	private static final String OP_SYNVPAYBILLSTATUS = "syncPayBillStatus";

	private static final Log logger = LogFactory.getLog(EBServiceFacadeImpl.class);

	@Override
	public SyncStatusResult syncPayBillStatus(String entityName, SyncStatusInfo syncStatusInfo) {
		String payBillId = String.valueOf(syncStatusInfo.getPayBillId());
		boolean lock = MutexServiceHelper.request(payBillId, entityName, OP_SYNVPAYBILLSTATUS);
		// Returning here, before the try, means release is not called, so a lock held by another
		// sync of the same bill is left untouched.
		if (!lock) {
			DynamicObject paybill = BusinessDataServiceHelper.loadSingle(syncStatusInfo.getPayBillId(), entityName,
					"billno");
			SyncStatusResult syncStatusResult = new SyncStatusResult();
			TmcErrorCode errorCodes = new TmcErrorCode();
			syncStatusResult
					.setErrMsg(errorCodes.BILL_MUTEX_LOCK_WITH_NUMBER(paybill.getString("billno")).getMessage());
			syncStatusResult.setStatusCode(EBResultStatusCode.ERROR);
			return syncStatusResult;
		}
		try {
			IPayBillSyncStatusService syncStatusService = PayBillSyncStatusServiceFactory
					.createSyncStatusService(entityName);
			return syncStatusService.syncStatus(syncStatusInfo);
		} catch (Exception e) {
			SyncStatusResult syncStatusResult = new SyncStatusResult();
			syncStatusResult.setErrMsg(ExceptionUtils.getExceptionStackTraceMessage(e));
			syncStatusResult.setStatusCode(EBResultStatusCode.ERROR);
			return syncStatusResult;
		} finally {
			// Runs on both the normal and the exception path once the lock has been obtained.
			MutexServiceHelper.release(payBillId, entityName, OP_SYNVPAYBILLSTATUS);
		}
	}

}
