/*
 * Writes reported payment results onto a transfer bill's entries, recomputes the bill status and
 * success totals, saves the bill, and then books or cancels cashier journals. Results arrive as a
 * map from entry id to DetailStatus. The process methods first call getDetailEntryInfo, which
 * compares each entry's stored pay status with the incoming one. Next, transBillChangeCoreLogic
 * runs doDetailProperties, doMainProperties and the save. Finally, either doBookJournal runs or a
 * distributed-transaction branch is registered to do the booking. The BEI check and beiBitBack
 * separately decide whether entries may be submitted again or sent back.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.sdk.session.DTXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.model.TxServiceParam;
import kd.tmc.fca.common.property.DetailStatus;

/**
 * 指令分录状态变更服务，报文处理时，修改指令分录状态
 * 
 *
 */
public class TransBillPayStatusChangeHelper {
	private static Log logger = LogFactory.getLog(TransBillPayStatusChangeHelper.class);
	/**
	 * 贝通指令明细提交确认是否可以提交 现金明细|指令明细 细节：数据正常和数据已打回
	 * 支付状态：初始、支付失败
	 */
	public static boolean transBillDetailCanCommitBei(DynamicObject entry) {
		// Returns true only when all three checks pass; a null state, pay status or channel fails
		// its check, because each comparison calls equals on the enum value.
		String state = (String) entry.get("state");
		String payStatus = (String) entry.get("paystatus");
		String paychanel = (String) entry.get("paychanel");
		if (!(FcaTransDetailStatusEnum.NORMAL.getValue().equals(state) || FcaTransDetailStatusEnum.BACK.getValue().equals(state))) {
			return false;
		}
		if (!(FcaTransPayStatusEnum.INIT.getValue().equals(payStatus) || FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus))) {
			return false;
		}
		if (!FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param id 明细单ID
	 * @param entityName 上下拨类型
	 * 
	 *            指令二次处理的明细单打回
	 */
	public static void beiBitBack(Long id, String entityName) {
		DynamicObject tranBill = TmcDataServiceHelper.loadSingle(id, entityName);
		if (tranBill == null) {
			throw new KDBizException("ID:[ " + id + "  " + entityName + ResManager.loadKDString("   ],对应的实体不在.",
					"TransBillPayStatusChangeHelper_0", "tmc-fca-common", new Object[0]));
		}
		DynamicObjectCollection entries = tranBill.getDynamicObjectCollection("entrys");
		// Only BEI entries in normal state that are not yet paid successfully are examined. Of
		// these, payment failures are sent back, and anything still in progress aborts with an
		// exception before anything is saved.
		boolean isBack = false;
		for (DynamicObject entry : entries) {
			String state = (String) entry.get("state");
			String payStatus = (String) entry.get("paystatus");
			String paychanel = (String) entry.get("paychanel");
			// 支付途径：贝通 且 明细 未被支付成功 且 明细状态是正常
			if (FcaTransPayChanEnum.BEI.getValue().equals(paychanel)
					&& !FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)
					&& FcaTransDetailStatusEnum.NORMAL.getValue().equals(state)) {
				// 只有支付失败的才能被打回
				// 存在非终态的明细时不允许打回，直接抛出异常
				if (!FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)) {
					throw new KDBizException(String.format(
							ResManager.loadKDString("存在不是最终付款状态的单据,无法打回。", "TransBillPayStatusChangeHelper_1", "tmc-fca-common", new Object[0])));
				} else {
					entry.set("state", FcaTransDetailStatusEnum.BACK.getValue());
					tranBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
					isBack = true;
				}
			}
		}
		// 保存打回后的单据
		if (isBack) {
			// When no entry qualifies, nothing is saved and no error is raised.
			TmcOperateServiceHelper.execOperate("save", entityName, new DynamicObject[] { tranBill }, OperateOption.create());
		}
	}

	/**
	 * @param id 明细单ID
	 * @param entityName 上下拨类型
	 * @param payDetailMap 明细单各ID处理状态
	 * 
	 *            上下拨明细修改状态服务
	 */
	public static void transBillChangeStatusMap(Long id, String entityName, Map<String, Map<String, String>> payDetailMap, boolean requireNew) {

		// Tags each log line of this call so the entries logged below can be matched to one
		// invocation.
		Long currTime = System.currentTimeMillis();
		logger.info("TransBillPayStatusChangeHelper-transBillChangeStatusMap-time: " + currTime + "  start");

		Map<String, DetailStatus> payDetail = DetailStatus.transfor(payDetailMap);

		// Logging only; payDetail is passed on below whether or not it is empty.
		if (payDetail != null && payDetail.size() > 0) {

			Iterator<Map.Entry<String, DetailStatus>> it = payDetail.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, DetailStatus> en = it.next();
				logger.info("TransBillPayStatusChangeHelper-transBillChangeStatusMap-time: " + currTime + "  key:" + en.getKey() + "  value:" + en.getValue());
			}

		}
		// Delegates to the id overload with a null mainStatus, so the bill status is derived from
		// the entries rather than forced.
		transBillChangeStatusProcess(id, entityName, payDetail, null, requireNew);
	}

	/**
	 * @param tranBill 上下拨明细DY
	 * @param entityName 上下拨类型
	 * @param payDetailMap 明细单各ID处理状态
	 * @param mainStatus 强制更改主单状态
	 * 
	 *            上下拨明细修改状态服务
	 */
	public static void transBillChangeStatusProcess(DynamicObject tranBill, String entityName, Map<String, DetailStatus> payDetailMap, String mainStatus, boolean requireNew) {
		// Runs the full path with isBeiSync false: status change, save and direct journal booking.
		transBillChangeStatusProcess(tranBill, entityName, payDetailMap, mainStatus, requireNew, false);
	}
	
	/**
	 * Only changes statuses and saves; no journal booking or cancelling follows, and isBeiSync is
	 * false.
	 */
	public static void commitBeiTransBillChangeStatusProcess(DynamicObject tranBill, String entityName, Map<String, DetailStatus> payDetailMap, String mainStatus, boolean requireNew) {
		transBillChangeCoreLogic(tranBill, entityName, payDetailMap, mainStatus, requireNew, false);
	}

	/**
	 * @param tranBill 上下拨
	 * @param entityName 上下拨类型
	 * @param payDetailMap 明细处理信息
	 * @param mainStatus 主单状态
	 *
	 *
	 **************************************** 贝通明细处理修改状态时 都应该使用 此方法 ************************************
	 */
	public static void transBillChangeStatusProcess(DynamicObject tranBill, String entityName, Map<String, DetailStatus> payDetailMap, String mainStatus, boolean requireNew, boolean isBeiSync) {
		// 获取本次支付成功及需取消登账的分录
		DetailEntryInfo dei = getDetailEntryInfo(tranBill, payDetailMap);
				
		// getDetailEntryInfo must run before this call: it compares each entry's stored paystatus
		// with the incoming one, and this call overwrites paystatus and saves the bill.
		transBillChangeCoreLogic(tranBill, entityName, payDetailMap, mainStatus, requireNew, isBeiSync);
		// Booking runs after the save, so the journal builder sees the new pay statuses.
		doBookJournal(tranBill, dei);
	}
	
	/**
	 * Same order as the overload above, but booking is not invoked here. Instead, the bill id,
	 * entity name and two flags are registered with dtx as a bookTxService branch. Any exception
	 * marks the transaction for rollback and is rethrown wrapped in a RuntimeException.
	 */
	public static void transBillChangeStatusProcess(DynamicObject tranBill, String entityName, Map<String, DetailStatus> payDetailMap, String mainStatus, boolean requireNew, boolean isBeiSync, DTXHandle dtx) {
		try {
			// 获取本次支付成功及需取消登账的分录
			DetailEntryInfo dei = getDetailEntryInfo(tranBill, payDetailMap);
					
			transBillChangeCoreLogic(tranBill, entityName, payDetailMap, mainStatus, requireNew, isBeiSync);
			
			// 注册登账分布式事务服务
			TxServiceParam param = new TxServiceParam();
			// The journal list is built only to decide isBook; it is not passed to the registered
			// branch.
			List<JournalInfo> paySuccessInfos = TransBillPayBookJournalBuilder.doJournalInfoList(tranBill, dei);
			//明细取消支付，需取消登账
			boolean isCancelBook = !EmptyUtil.isEmpty(dei.getCancelSuccEntrys());
			//明细拨款成功，生成登账数据
			boolean isBook = !EmptyUtil.isEmpty(paySuccessInfos);
			/*参数依次为：
			单据ID,
			单据类型,
			是否取消登账,
			是否登账*/
			param.setParams(new Object[] {tranBill.getPkValue(), tranBill.getDataEntityType().getName(), isCancelBook,isBook});
			dtx.register("tmc","fca","bookTxService",param,"fca_book_sub","");
		} catch (Exception e) {
			dtx.markRollback();
			logger.error("FCA登账或者销账分布式分支事务error.", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 变更明细及主单状态并保存
	 */
	private static void transBillChangeCoreLogic(DynamicObject tranBill, String entityName, Map<String, DetailStatus> payDetailMap, String mainStatus, boolean requireNew, boolean isBeiSync) {
		logger.info("TransBillPayStatusChangeHelper-transBillChangeCoreLogic beigin");
		// 变更明细
		doDetailProperties(tranBill, payDetailMap);

		// Captured before doMainProperties, and doDetailProperties never touches billstatus, so
		// this is the status the bill had when the call began.
		String prevBillStatus = tranBill.getString("billstatus");
		// 变更主单状态
		doMainProperties(tranBill, mainStatus);
		// During a BEI sync the bill may only move to PAYED. Example: stored PAYED and
		// doMainProperties sets AUDIT because an entry failed, so the bill becomes PAYING instead.
		// With any other stored status X and a new AUDIT, X is restored. A forced mainStatus is
		// undone the same way unless it is PAYED.
		if (isBeiSync && !BillStatusEnum.PAYED.getValue().equals(tranBill.getString("billstatus"))) {
			if (BillStatusEnum.PAYED.getValue().equals(prevBillStatus)) {
				tranBill.set("billstatus", BillStatusEnum.PAYING.getValue());
			} else {
				tranBill.set("billstatus", prevBillStatus);
			}
		}
		// Logging only; these flags are not read here.
		for (DynamicObject entry : tranBill.getDynamicObjectCollection("entrys")) {
			logger.info("pushFlag-billNo:" + tranBill.getString("billno"));
			logger.info("entrys.id:" + entry.getLong("id"));
			logger.info("entrys.ISCASHBILL:" + entry.getString("iscashbill"));
			logger.info("entrys.ISIFMBILL:" + entry.getString("isifmbill"));
			logger.info("entrys.ISINNERACCCASHBILL:" + entry.getString("isinneracccashbill"));
		}
		// 保存
		// 付款标识类型为1时直接保存，不走保存操作
        DynamicObject payFlag = tranBill.getDynamicObject("payflag");
        if (payFlag != null && "1".equals(payFlag.getString("type"))) {
            SaveServiceHelper.save(new DynamicObject[] { tranBill });
        } else if (requireNew) {
            // 这里要注意这里参数的顺序，最后是补充参数
			TmcOperateServiceHelper.execOperate("save", entityName, new DynamicObject[] { tranBill }, OperateOption.create(), true);
		} else {
			// Default path: the save operation without the extra trailing argument.
			TmcOperateServiceHelper.execOperate("save", entityName, new DynamicObject[] { tranBill }, OperateOption.create());
		}
		logger.info("TransBillPayStatusChangeHelper-transBillChangeCoreLogic  execOperate save end");
	}

	public static void transBillChangeStatusProcess(Long id, String entityName, Map<String, DetailStatus> payDetailMap, String mainStatus, boolean requireNew) {
		// Loads the bill by id and runs the path with isBeiSync false; a missing bill raises
		// KDBizException.
		DynamicObject tranBill = TmcDataServiceHelper.loadSingle(id, entityName);
		if (tranBill == null) {
			throw new KDBizException(new StringBuilder(ResManager.loadKDString("明细ID:[ ",
					"TransBillPayStatusChangeHelper_2", "tmc-fca-common", new Object[0])).append(id).append(ResManager
					.loadKDString(" ],对应的实体不在.", "TransBillPayStatusChangeHelper_3", "tmc-fca-common", new Object[0])).toString());
		}
		transBillChangeStatusProcess(tranBill, entityName, payDetailMap, mainStatus, requireNew);
	}

	/**
	 * @param tranBill 上下拨对象
	 * @param mainStatus 强制更改的主单状态
	 *
	 */
	private static void doMainProperties(DynamicObject tranBill, String mainStatus) {
		// 不算已丢弃的数据，判断所有明细是否全部变成终态
		boolean allPayEndFlag = true;
		// 不算已丢弃的数据，判断所有明细是否只要存在一笔“失败”的，就更新单据状态为“释放占用”
		boolean payFailFlag = false;
		// 判断所有明细是否都是“丢弃”，如果全部都是丢弃的，就更新单据状态为“释放占用”
		boolean allDisCardFlag = true;

		// Example: A is PAYSUCCESS 100, B is PAYFAIL but DISCARD, and C is PAYFAIL and normal.
		// That gives allPayEndFlag true, payFailFlag true from C and allDisCardFlag false, so the
		// bill goes to AUDIT with one success of 100. With no entries, allPayEndFlag and
		// allDisCardFlag both stay true, so the bill also goes to AUDIT with zero totals.
		DynamicObjectCollection entries = tranBill.getDynamicObjectCollection("entrys");
		//申请单中处于支付成功的总拨款笔数
		int transsuccount = 0;
		//申请单中处于支付成功的总拨款金额
		BigDecimal transsucamt = BigDecimal.ZERO;
		for (DynamicObject entry : entries) {
			String payStatus = entry.getString("paystatus");
			String state = entry.getString("state");
			// 统计为支付成功的的
			if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
				// Success totals include discarded entries, because this check ignores state.
				transsuccount++;
				transsucamt = transsucamt.add(entry.getBigDecimal("transamt"));
			}
			if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)
					&& !FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)
					&& !FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
				allPayEndFlag = false;
			}
			if (FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payStatus)
					&& !FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
				payFailFlag = true;
			}
			if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
				allDisCardFlag = false;
			}
		}
		// 有传入值优先取，此字段作用就是非正常交互下可以人工强行更改主单状态
		if (!StringUtils.isEmpty(mainStatus)) {
			// A forced status wins. Without one, the status changes only once every non-discarded
			// entry is final, and otherwise stays as it was. The totals below are written in every
			// case.
			tranBill.set("billstatus", mainStatus);
		} 
		// 所有分录都是终态 而且 不存在支付失败(未被丢弃的) 且 状态未全部为丢弃 ， 将状态更改为已支付
		else {
			if (allPayEndFlag) {
				// 全部丢弃 或 未丢弃明细存在支付失败的，释放占用
				if (allDisCardFlag || payFailFlag) {
					// 释放占用
					tranBill.set("billstatus", BillStatusEnum.AUDIT.getValue());
				} else {
					// 状态更为已支付
					tranBill.set("billstatus", BillStatusEnum.PAYED.getValue());
				}
			}
		}
		tranBill.set("transsuccount", transsuccount);
		tranBill.set("transsucamt", transsucamt);
	}

	/**
	 * @param tranBill 上下拨对象
	 * @param payDetailMap 明细处理数据
	 * 
	 *            key:分录ID
	 *            value:分录处理信息
	 * 
	 *            循环明细(排除已丢弃明细) 设置 明细各字段值
	 * 
	 */
	private static void doDetailProperties(DynamicObject tranBill, Map<String, DetailStatus> payDetailMap) {
		// 用作获取一个时间串
		Date currDate = new Date();
		Long currTime = currDate.getTime();
		// 2.1遍历上下拨分录
		DynamicObjectCollection entries = tranBill.getDynamicObjectCollection("entrys");
		for (DynamicObject entry : entries) {
			// 2.1.1获取当前分录状态处理信息
			DetailStatus ds = payDetailMap.get(String.valueOf(entry.getPkValue()));
			// Entries are matched by their primary key as a String. state and paystatus are read
			// with toString before the null check, so every entry needs non-null values, even one
			// without an update.
			String state = entry.get("state").toString();
			String payState = entry.get("paystatus").toString();
			// 无处理信息的分录跳过
			if (ds == null) {
				logger.info("TransBillPayStatusChangeHelper-doDetailProperties-time: " + currTime + "  ds is null, entry.pkValue: " + entry.getPkValue());
				continue;
			}
			logger.info("TransBillPayStatusChangeHelper-doDetailProperties-time: " + currTime + " " + " ds:" + ds);
			// 2.1.2 若bean中已设置丢弃 且 实体中明细状态已经丢弃 则不修改分录
			if (ds.getIsDiscard() && FcaTransDetailStatusEnum.DISCARD.getValue().equals(state)) {
				// Re-discarding an already discarded entry changes nothing, and its return info
				// below is skipped as well.
				continue;
			}
			logger.info("TransBillPayStatusChangeHelper-doDetailProperties-time: " + currTime + " ------");
			// 2.1.3丢弃信息
			if (ds.getIsDiscard()) {
				// 已丢弃状态
				entry.set("state", FcaTransDetailStatusEnum.DISCARD.getValue());
				// Discarding keeps the entry's pay status and pay fields; only the discard fields
				// and the yyyyMMdd date string are set.
				entry.set("discard_reason", ds.getDiscardReason());
				entry.set("discard_user", ds.getDiscardUser());
				entry.set("discard_time", ds.getDiscardTime());
				entry.set("discard_time_str", DateUtils.formatString(ds.getDiscardTime(), "yyyyMMdd"));
			} else {
				// 2.1.4支付信息
				if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(ds.getPayStatus())) {
					// 经办人，经办支付日期（实际拨款日期），银行回单号
					// 经办人为当前用户
					RequestContext requestContext = RequestContext.get();
					// The user is loaded once per successful entry, from the request context id.
					Long currentUserId = Long.valueOf(requestContext.getUserId());
					DynamicObject curUser = BusinessDataServiceHelper.loadSingle(currentUserId, "bos_user");
					// 设置经办人(当前用户)
					entry.set("payuser", curUser);
					// 经办支付日期(实际拨款日期)默认为当前日期
					Date payDate = ds.getPayDate() == null ? currDate : ds.getPayDate();
					// A missing pay date falls back to the time this method started, shared by all
					// entries in the call.
					entry.set("paydate", payDate);
					// 银行回单号
					entry.set("bankcheckflag", ds.getBankcheckflag());
				} else {
					// 非支付成功状态, 支付时间为空，经办人为0L
					entry.set("payuser", 0L);
					// Any status other than success, failure included, clears the payer and pay
					// date.
					entry.set("paydate", null);
				}

				// 新支付状态非终态而原支付状态为终态时，清空提交支付时间；
				// 否则回写提交支付时间。
				if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(ds.getPayStatus())
						&& !FcaTransPayStatusEnum.PAYFAIL.getValue().equals(ds.getPayStatus())
						&& (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payState)
								|| FcaTransPayStatusEnum.PAYFAIL.getValue().equals(payState))) {
					// Example: stored PAYFAIL with incoming INIT clears submitpaytime. Stored INIT
					// with incoming PAYSUCCESS writes the incoming time, and a null incoming time
					// leaves the stored one.
					entry.set("submitpaytime", null);
				} else {
					// 提交支付时间数据回写
					if (ds.getSubmitPayTime() != null) {
						entry.set("submitpaytime", ds.getSubmitPayTime());
					}
				}

				// 支付状态入库
				entry.set("paystatus", ds.getPayStatus());
				// 明细状态被更改
				if (!EmptyUtil.isEmpty(ds.getDetailStatus())) {
					// The detail state changes only when the update carries a non-empty one.
					entry.set("state", ds.getDetailStatus());
				}
			}

			// 2.1.5支付退票信息
			entry.set("payreturninfo", ds.getPayReturninfo());
			// payreturninfo is overwritten for every updated entry, even with null, while
			// payreturntime moves only when return info is present.
			if (!EmptyUtil.isEmpty(ds.getPayReturninfo())) {
				entry.set("payreturntime", currDate);
			}
		}
	}
	
	/**
	 * @param tranBill 上下拨单据
	 * @param dei 分录列表
	 *
	 * 调用出纳登账、取消登账微服务
	 * 
	 */
	private static void doBookJournal(DynamicObject tranBill, DetailEntryInfo dei) {
		logger.info("上划下拨单调用出纳登账、取消登账微服务begin");
		// Inner-account transfers return here, so neither cancel nor book is called.
		if (TransBillHelper.isInnerAcctTrans(tranBill)) {
			return;
		}
		// 取消登账
		if (!EmptyUtil.isEmpty(dei.getCancelSuccEntrys())) {
			// Cancellation is requested for the whole bill id, not per entry, and runs before
			// booking.
			DispatchServiceHelper.invokeBizService("fi", "cas","tmcbookservice", "cancelBook",new Object[] { tranBill.getDataEntityType().getName(),Collections.singletonList(tranBill.getLong("id")) });
		}
		// 登账
		List<JournalInfo> paySuccessInfos = TransBillPayBookJournalBuilder.doJournalInfoList(tranBill, dei);
		// The builder takes every entry now in PAYSUCCESS, not only those collected in dei, so
		// booking covers all currently successful entries of the bill.
		if (!EmptyUtil.isEmpty(paySuccessInfos)) {
			DispatchServiceHelper.invokeBizService("fi", "cas","tmcbookservice", "book",(Object[]) new String[] { SerializationUtils.toJsonString(paySuccessInfos) });
		}
		logger.info("上划下拨单调用出纳登账、取消登账微服务end");
	}

	/**
	 * @param tranBill 上下拨对象
	 * @param payDetailMap 明细处理数据
	 * 
	 *            变更前 通过payDetailMap 获取本次支付成功及需取消登账的分录(丢弃的不算)
	 */
	private static DetailEntryInfo getDetailEntryInfo(DynamicObject tranBill, Map<String, DetailStatus> payDetailMap) {
		// Reads stored pay statuses before any change and ignores discarded updates, with
		// Boolean.TRUE.equals treating null as not discarded. Example: stored PAYSUCCESS with
		// incoming PAYFAIL goes to the cancel list. Incoming PAYSUCCESS goes to the success list
		// even if already stored as PAYSUCCESS. Stored INIT with incoming PAYFAIL goes to neither.
		DetailEntryInfo dei = new DetailEntryInfo();
		DynamicObjectCollection entries = tranBill.getDynamicObjectCollection("entrys");

		for (DynamicObject entry : entries) {
			// 当前分录状态的处理信息
			DetailStatus ds = payDetailMap.get(String.valueOf(entry.getPkValue()));
			if (ds == null) {
				continue;
			}
			// 获取分录上面的支付状态
			String payState = entry.get("paystatus").toString();

			// 丢弃的分录不处理
			if (!Boolean.TRUE.equals(ds.getIsDiscard())) {
				// 本次处理为支付成功
				if (FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(ds.getPayStatus())) {
					dei.addSuccEntry(entry);
				} else {
					// 明细原为支付成功，本次处理为非支付成功，需取消登账
					if (!FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(ds.getPayStatus())
							&& FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payState)) {
						// 取消登账对象
						dei.addCancelSuccEntry(entry);
					}
				}
			}
		}
		return dei;
	}
}
