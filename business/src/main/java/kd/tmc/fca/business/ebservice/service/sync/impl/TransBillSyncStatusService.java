/*
 * Applies bank-reported statuses to a transfer bill. It loads the bill by id and entity type,
 * throwing KDBizException if it is absent. It then builds a map from entry id to DetailStatus for
 * each detail that matches an entry. Finally it runs the bill's "sync" operation, passing the map
 * as JSON in the operation options. The only branch process it supplies, "syncCasBill", does
 * nothing and returns null.
 */
package kd.tmc.fca.business.ebservice.service.sync.impl;

import com.alibaba.fastjson.JSON;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusDetail;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * 划拨单，同步银行支付状态
 */
public class TransBillSyncStatusService extends AbstractPayBillSyncStatusService
{

	private static Log logger = LogFactory.getLog(TransBillSyncStatusService.class);

	/**
	 * Set on each main-process call and overwritten by the next one.
	 */
	private DynamicObject transBill;

	@Override
	protected void doSyncStatusMainProcess(SyncStatusInfo syncStatusInfo)
	{
		Long paybillId = syncStatusInfo.getPayBillId();

		this.transBill = BusinessDataServiceHelper.loadSingle(paybillId, syncStatusInfo.getEntityType());

		if (null == transBill)
		{
			throw new KDBizException(
					String.format(ResManager.loadKDString("未找到单据:[%1$s-%2$s]", "TransBillSyncStatusService_0", "tmc-fca-business", new Object[]{}),syncStatusInfo.getEntityType(),syncStatusInfo.getPayBillId()));
		}

		DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
		Map<String, DetailStatus> detailMap = new HashMap<>(16);
		List<SyncStatusDetail> detailList = syncStatusInfo.getDetailList();
		// Details whose entry id matches no bill entry add nothing. If two details share an entry
		// id, the later one overwrites the earlier map value. Example: with details for entries
		// 101 and 102 and a bill holding only 101, the map has just the key "101".
		for (SyncStatusDetail detail : detailList)
		{
			Long paybillentryId=detail.getPayBillEntryId();

			for(DynamicObject entry:entries){


				// Compares the entry's primary key with the detail's entry id using equals.
				if (entry.getPkValue().equals(paybillentryId))
				{
					DetailStatus detailStatus = new DetailStatus();
					// The bank's status code is converted into this module's pay status through
					// the enum.
					detailStatus.setPayStatus(FcaTransPayStatusEnum.beiBankStatusTransfor(detail.getBankEntryPayStatus()));
					detailStatus.setPayReturninfo(detail.getBankMsg());
					detailStatus.setBankcheckflag(detail.getBankDetailSeqId());

					// String keys keep the map's JSON keys consistent with the entry ids.
					detailMap.put(paybillentryId.toString(), detailStatus);
				}
			}
		}
		// The operation receives the statuses only through these option variables: the detail map
		// as JSON, the entity type under "dateType", and "sync" as the source.
		OperateOption option = OperateOption.create();
		option.setVariableValue("detailMap", JSON.toJSONString(detailMap));
		option.setVariableValue("dateType", syncStatusInfo.getEntityType());
		option.setVariableValue("source", "sync");
		TmcOperateServiceHelper.execOperate("sync", syncStatusInfo.getEntityType(), new DynamicObject[]{transBill}, option);
	}

	@Override
	protected List<IBranchProcess> getBranchProcess()
	{

		// Exactly one branch process is registered.
		return Collections.singletonList(syncCasBill());
	}
	
	private IBranchProcess syncCasBill()
	{
		return new IBranchProcess() {

			@Override
			public String doBranchProcessWithoutException()
			{
				// Does no work and reports a null result.
				return null;
			}

			@Override
			public String getProcessName()
			{
				return "syncCasBill";
			}
		};
	}

}
