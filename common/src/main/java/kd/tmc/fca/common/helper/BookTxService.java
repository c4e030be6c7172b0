/*
 * Runs as an eventual-consistency transaction step that books, or cancels the booking of, cashier
 * journal entries for a transfer bill through the fi/cas tmcbookservice. execute loads the bill
 * and returns early when TransBillHelper.isInnerAcctTrans is true for it. Otherwise it cancels the
 * booking first if asked, then builds journal info from the bill and books it if asked.
 */
package kd.tmc.fca.common.helper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.model.TxServiceParam;
import kd.tmc.fca.common.property.DetailStatus;

public class BookTxService extends EventualConsistencyService {
	private static final Log logger = LogFactory.getLog(BookTxService.class);
	
	@Override
	public DtxResponse execute(Object param, Object context) {
		logger.info("上划下拨单调用出纳登账、取消登账微服务begin，arg0:{}", param);
		
		// param must be a TxServiceParam whose params are, in order: bill id, entity name,
		// cancel-book flag and book flag.
		TxServiceParam txParam = (TxServiceParam) param;
		
		Object[] params = txParam.getParams();
		DynamicObject tranBill = BusinessDataServiceHelper.loadSingle(params[0],
				EntityMetadataCache.getDataEntityType((String) params[1]));
		
		// Returns before any booking call, so for these bills neither the cancel nor the book flag
		// has any effect.
		if(TransBillHelper.isInnerAcctTrans(tranBill)){
			return null;
		}
		
		boolean isCancelBook = (boolean)params[2];
		boolean isBook = (boolean)params[3];
		// Cancelling comes before booking, so when both flags are true the bill's booking is
		// cancelled and then booked again from its current state.
		if(isCancelBook){
			DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice", "cancelBook",
					new Object[] { tranBill.getDataEntityType().getName(),
							Collections.singletonList(tranBill.getLong("id"))});
		}
		// The journal list is built whatever value isBook holds, but it is sent only when isBook
		// is true, and then as a JSON string.
		List<JournalInfo> paySuccessInfos = TransBillPayBookJournalBuilder.doJournalInfoList(tranBill, null);
		if(isBook){
			DispatchServiceHelper.invokeBizService("fi", "cas", "tmcbookservice", "book", SerializationUtils.toJsonString(paySuccessInfos));
		}

		logger.info("上划下拨单调用出纳登账、取消登账微服务end，arg0:{}", param);
        
		// Every path returns null rather than a DtxResponse.
		return null;
	}

	/**
	 * Sorts the bill's entries against the latest detail statuses, keyed by entry id. Entries with
	 * no status or a discarded status are skipped, and a latest status of pay success puts the
	 * entry in the success list. An entry whose stored paystatus is pay success but whose latest
	 * status is not goes to the cancel list. paystatus must be non-null, because toString is
	 * called on it.
	 */
	private DetailEntryInfo getDetailEntryInfo(DynamicObject tranBill, Map<String, DetailStatus> payDetailMap) {
		DetailEntryInfo dei = new DetailEntryInfo();
		DynamicObjectCollection entries = tranBill.getDynamicObjectCollection("entrys");
		for (DynamicObject entry : entries) {
			DetailStatus ds = payDetailMap.get(String.valueOf(entry.getPkValue()));
			if (ds == null) {
				continue;
			}
			
			String payState = entry.get("paystatus").toString();
			
			if (!Boolean.TRUE.equals(ds.getIsDiscard())) {
				//分录最新状态是支付成功，说明最新支付成功
				if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(ds.getPayStatus())) {// 当前最新支付成功分录

					dei.addSuccEntry(entry);
				} else if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(ds.getPayStatus())
						&& FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payState)) {//分录原支付成功，但是分录最新状态不是支付成功，说明最新支付取消
					
					dei.addCancelSuccEntry(entry);
				}
			}
		}
		return dei;
	}
}
