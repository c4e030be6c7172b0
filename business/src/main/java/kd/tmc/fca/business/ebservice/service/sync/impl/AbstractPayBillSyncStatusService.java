/*
 * Template for syncing bank payment status. syncStatus runs the subclass's main process inside a
 * new transaction handle and, only if it returns normally, runs each branch process from
 * getBranchProcess and folds their messages into one result. A failing main process ends the call
 * at once with ROLLBACK.
 */
package kd.tmc.fca.business.ebservice.service.sync.impl;

import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;
import kd.tmc.fbp.service.ebservice.sync.IPayBillSyncStatusService;

/**
 * 同步银行支付状态：主流程在独立事务中执行，失败回滚并返回 ROLLBACK；
 * 主流程成功后逐个执行分支流程，有分支失败返回 ERROR 及各分支信息，否则 SUCCESS
 */
public abstract class AbstractPayBillSyncStatusService implements IPayBillSyncStatusService
{

	private static final Log logger = LogFactory.getLog(AbstractPayBillSyncStatusService.class);

	@Override
	public SyncStatusResult syncStatus(SyncStatusInfo syncStatusInfo)
	{
		SyncStatusResult result = new SyncStatusResult();
		// Try-with-resources closes the handle when this block ends, both after success and after
		// the rollback mark below.
		try (TXHandle tx = TX.requiresNew())
		{
			try
			{
				doSyncStatusMainProcess(syncStatusInfo);
			}
			catch (Exception e)
			{
				logger.error(e);
				// The catch sits inside the resource block, so the rollback mark is set before the
				// handle closes; branches are then skipped.
				tx.markRollback();
				result.setErrMsg(e.getMessage());
				result.setStatusCode(EBResultStatusCode.ROLLBACK);
				return result;
			}
		}
		StringBuilder errMsg = new StringBuilder();
		for (IBranchProcess branchProcess : getBranchProcess())
		{
			String msg = branchProcess.doBranchProcessWithoutException();
			if (EmptyUtil.isNoEmpty(msg))
			{
				errMsg.append(branchProcess.getProcessName()).append(": ").append(msg).append('\n');
			}
		}
		result.setErrMsg(errMsg.toString());
		// Branches run after the handle has closed; each failure adds a "name: message" line, so
		// two failing branches give two lines and ERROR, and none gives an empty message and
		// SUCCESS.
		result.setStatusCode(errMsg.length() > 0 ? EBResultStatusCode.ERROR : EBResultStatusCode.SUCCESS);
		return result;
	}

	protected abstract void doSyncStatusMainProcess(SyncStatusInfo syncStatusInfo);

	protected abstract List<IBranchProcess> getBranchProcess();
}
