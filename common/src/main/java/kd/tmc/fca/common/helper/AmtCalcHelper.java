/*
 * Computes amounts for a bank account and currency: the available amount (am2) from balance,
 * overdraft, in-flight payments and minimum retained balance, plus suggested transfer-up and
 * transfer-down amounts driven by a strategy record passed in. Overdraft and minimum retained
 * balance come from the account's am_strategy record only when its currency equals the requested
 * one, and are zero otherwise. Balances come from the bank service, the cas account amount
 * service, or the latest ifm_accountbalance record. In-flight amounts add up pay bills, agent pay
 * bills and pending transfer-up and transfer-down bill entries. All methods are static and share
 * only the logger; currencyId is cast to Long in several places, so it must be a Long object.
 */
package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaUpWayEnum;
import kd.tmc.fca.common.enums.SettleMentTypeEnum;
import kd.tmc.fca.common.util.String2DecUtil;
import kd.tmc.service.servicehlper.BankServiceHelper;

public class AmtCalcHelper {

	private static Log logger = LogFactory.getLog(AmtCalcHelper.class);

	/**
	 * Adds elements 1 to 4 of getAM2's array as balance + overdraft - paying - minimum, which
	 * gives the same figure as element 0, so each query in getAM2 still runs.
	 */
	public static BigDecimal getAM2Total(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		BigDecimal[] amounts = getAM2(bankAcct, currencyId, isPay);
		
		return amounts[1].add(amounts[2]).subtract(amounts[3]).subtract(amounts[4]);
	}

	// returns {am2, balance, overdraft, paying amount, minimum remained amount}, am2 = balance + overdraft - paying - minimum remained
	public static BigDecimal[] getAM2(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		// The timestamp only tags this call's log line so its values can be matched up.
		Long currTime = new Date().getTime();
		
		// A null result here makes the overdraft and minimum helpers below return zero, so a
		// strategy in another currency adds no limits.
		DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
		
		// The balance is the latest ifm_accountbalance amount and ignores currencyId; getAM2Bank
		// differs only in using getA_CurrBalance instead.
		BigDecimal balance = getCurrBalance(bankAcct);
		
		BigDecimal overdraft = getB_OverdrawBalance(bankAcct, bankStratg);
		
		BigDecimal payingAmt = getC_PayingAmt(bankAcct, currencyId, isPay);
		
		BigDecimal minRemainedAmt = getD_MinRemainedAmt(bankAcct, bankStratg);
		
		// Example: balance 10000, overdraft 2000, paying 3000, minimum 1000 gives am2 = 10000 +
		// 2000 - 3000 - 1000 = 8000.
		BigDecimal am2 = balance
				.add(overdraft)
				.add(payingAmt.negate())
				.add(minRemainedAmt.negate());
		
		logger.info("AmtCalcHelper-getAM2: " + currTime + " am2:" + am2 + " balance:" + balance + " b:" + overdraft +" c:" + payingAmt +" d:" + minRemainedAmt );
		
		// The array order (am2, balance, overdraft, paying, minimum) is fixed, and getAM2Total
		// reads it by index.
		return Arrays.asList(am2, balance, overdraft, payingAmt, minRemainedAmt).toArray(new BigDecimal[0]);
	}

	public static BigDecimal[] getAM2Bank(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		Long currTime = new Date().getTime();
		
		DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
		
		// This balance comes from the bank or cas service chosen in getA_CurrBalance, not from
		// ifm_accountbalance as in getAM2.
		BigDecimal balance = getA_CurrBalance(bankAcct, currencyId);
		
		BigDecimal overdraft = getB_OverdrawBalance(bankAcct, bankStratg);
		
		BigDecimal payingAmt = getC_PayingAmt(bankAcct, currencyId, isPay);
		
		BigDecimal minRemainedAmt = getD_MinRemainedAmt(bankAcct, bankStratg);
		
		BigDecimal am2 = balance
				.add(overdraft)
				.add(payingAmt.negate())
				.add(minRemainedAmt.negate());
		
		logger.info("AmtCalcHelper-getAM2: " + currTime + " am2:" + am2 + " balance:" + balance + " b:" + overdraft +" c:" + payingAmt +" d:" + minRemainedAmt );
		
		return Arrays.asList(am2, balance, overdraft, payingAmt, minRemainedAmt).toArray(new BigDecimal[0]);
	}

	private static BigDecimal getCurrBalance(DynamicObject bankAcct) {
		// Sorting by bizdate descending with a limit of 1 loads only the most recent balance
		// record for the account; with no record the balance is zero.
		DynamicObject[] balances = BusinessDataServiceHelper.load("ifm_accountbalance", "amount",
				new QFilter("accountbank", "=", bankAcct.getPkValue()).toArray(), "bizdate desc", 1);
		
		return balances.length > 0 ? balances[0].getBigDecimal("amount") : BigDecimal.ZERO;
	}

	/**
	 * Returns how much the account should transfer up under the strategy's upway mode, or zero if
	 * transfers up are off or the mode is not recognised.
	 */
	public static BigDecimal getBillTransUpRefTransAmt(DynamicObject bankAcct, Object currencyId, DynamicObject stratg) {
		Long currTime = new Date().getTime();
		logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " start------");
		BigDecimal amt = BigDecimal.ZERO;
		Boolean istransup = stratg.getBoolean("istransup");

		logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " istransup:" + istransup +" amt:" + amt);
		
		if (!istransup) {
			return amt;
		}
		
		// The account's own strategy supplies the minimum retained balance, while the stratg
		// argument supplies the transfer rules; they can be different records.
		DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
		
		boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
		
		BigDecimal baseAmt = new BigDecimal(0);
		BigDecimal balance = getA_CurrBalance(bankAcct, currencyId);
		BigDecimal minRemainedAmt = getD_MinRemainedAmt(bankAcct, bankStratg);
		logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " isOpenBei:" + isOpenBei + " minRemainedAmt:" + minRemainedAmt);
		
		// baseAmt is what lies above the minimum retained balance and stays zero when the balance
		// is at or below it. Example: balance 5000, minimum 1000 gives baseAmt 4000.
		if (balance.compareTo(minRemainedAmt) > 0) {
			baseAmt = balance.subtract(minRemainedAmt);
		}
		logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " baseAmt:" + baseAmt);
		
		BigDecimal minTransUpAmt = stratg.getBigDecimal("minupamt");
		String intAmtStr = stratg.getString("transint");
		BigDecimal intAmt = String2DecUtil.string2Dec(intAmtStr);
		boolean isInt = intAmt != BigDecimal.ZERO;
		
		String upway = stratg.getString("upway");
		
		// Full amount mode: everything above the minimum is moved, rounded down. Example: baseAmt
		// 4000 with intAmt 500 stays 4000, but if minupamt is 4500 the result drops to zero.
		if (FcaUpWayEnum.ISFULLAMT.getValue().equals(upway)) {
			amt = isInt ? toDownInt(baseAmt, intAmt) : baseAmt;
			if (amt.compareTo(minTransUpAmt) < 0) {
				amt = BigDecimal.ZERO;
			}
			logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " isfullamt isInt:" + isInt + " amt:" + amt);
			
			return amt;
		}
		
		if (FcaUpWayEnum.ISUPQUOTA.getValue().equals(upway)) {
			BigDecimal upquotAmt = stratg.getBigDecimal("upquotaamt");
			
			// Quota mode is all or nothing: the fixed quota moves only when baseAmt covers it.
			// Example: quota 3000 with baseAmt 2999 gives zero.
			if (baseAmt.compareTo(upquotAmt) >= 0) {
				amt = upquotAmt;
			} else {
				amt = BigDecimal.ZERO;
			}
			
			logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " isupquota:" + amt);
			
			return amt;
		}
		
		if (FcaUpWayEnum.ISSCALE.getValue().equals(upway)) {
			
			BigDecimal scale = stratg.getBigDecimal("transupscale");
			
			// transupscale is a percentage of the whole balance, capped by baseAmt. Example:
			// balance 10000 at 30 gives 3000; at 90 it gives 9000, capped to baseAmt 8000 when the
			// minimum is 2000.
			amt = balance.multiply(scale).divide(new BigDecimal(100));
			amt = amt.compareTo(baseAmt) > 0 ? baseAmt : amt;
			
			// A zero or negative share gives zero, so rounding applies only to a positive amount
			// and minupamt is not checked in this mode.
			if (amt.compareTo(BigDecimal.ZERO) <= 0) {
				amt = BigDecimal.ZERO;
			} else {
				amt = isInt ? toDownInt(amt, intAmt) : amt;
			}
			
			logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " isscale: isInt:" + isInt + " amt:" + amt);
			
			return amt;
		}
		
		if (FcaUpWayEnum.ISSAFETY.getValue().equals(upway)) {
			
			BigDecimal safeAmt = stratg.getBigDecimal("safetyamt");
			
			// If the minimum retained balance already reaches the safety amount, the amount above
			// the minimum moves; otherwise the amount above the safety amount moves.
			if (minRemainedAmt.compareTo(safeAmt) >= 0) {
				
				amt = isInt ? toDownInt(baseAmt, intAmt) : baseAmt;
				if (amt.compareTo(minTransUpAmt) < 0) {
					amt = BigDecimal.ZERO;
				}
				
				logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " issafety 1.1 isInt:" + isInt + " 1.1 amt:" + amt);
				
				return amt;
			} else {
				// Example: balance 10000, minimum 1000, safety 3000 gives 7000, or zero if that is
				// below minupamt; a balance under the safety amount gives a negative value, which
				// is also zeroed unless minupamt is itself negative.
				amt = isInt ? toDownInt(balance.subtract(safeAmt), intAmt) : balance.subtract(safeAmt);
				if (amt.compareTo(minTransUpAmt) < 0) {
					amt = BigDecimal.ZERO;
				}
				
				logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " issafety 2.1 isInt:" + isInt + " 2.1 amt:" + amt);
				
				return amt;				
			}
		}
		
		return BigDecimal.ZERO;
	}

	/**
	 * Returns how much should be transferred down into the account under the strategy's downway
	 * mode, or zero if transfers down are off or the mode is not recognised.
	 */
	public static BigDecimal getBillTransDownRefTransAmt(DynamicObject bankAcct, Object currencyId, DynamicObject stratg) {
		Long currTime = new Date().getTime();
		logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + " start------");
		
		BigDecimal amt = BigDecimal.ZERO;
		
		Boolean istransdown = stratg.getBoolean("istransdown");
		if (!istransdown) {
			return amt;
		}
		
		DynamicObject bankStratg = getAcctStratg(bankAcct, Long.valueOf(currencyId.toString()));
		
		boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
		logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + " isOpenBei:" + isOpenBei);
		
		// baseAmt is computed and logged here but is not used by either downway branch below.
		BigDecimal baseAmt = new BigDecimal(0);
		BigDecimal balance = getA_CurrBalance(bankAcct, currencyId);
		BigDecimal minRemainedAmt = getD_MinRemainedAmt(bankAcct, bankStratg);
		logger.info("AmtCalcHelper-getBillTransUpRefTransAmt-time: " + currTime  + " isOpenBei:" + isOpenBei + " minRemainedAmt:" + minRemainedAmt);
		
		if (balance.compareTo(minRemainedAmt) > 0) {
			baseAmt = balance.subtract(minRemainedAmt);
		}
		logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " +  currTime  +  " baseAmt:" + baseAmt);

		
		String downway = stratg.getString("downway");
		
		logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + " downway:" + downway);
		
		if (FcaDownWayEnum.ISPOLISH.getValue().equals(downway)) {
			
			BigDecimal minTransDownAmt = stratg.getBigDecimal("mindownamt"); 
			BigDecimal fixedBalance = stratg.getBigDecimal("solidbal");
			
			String intAmtStr = stratg.getString("transint");
			BigDecimal intAmt = String2DecUtil.string2Dec(intAmtStr);
			boolean isInt = intAmt != BigDecimal.ZERO;
			
			// The top-up target is the fixed balance when it is at least the minimum retained
			// balance, else the minimum itself, so the account is never filled to less than its
			// minimum.
			if (fixedBalance.compareTo(minRemainedAmt) >= 0) {
				if (balance.compareTo(fixedBalance) >= 0) {
					logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + " ispolish 1.1");
					return BigDecimal.ZERO;
				}
				// Amounts round up via toUpInt, and a shortfall below mindownamt is raised to
				// mindownamt. Example: balance 2000, solidbal 5000, intAmt 1000 gives 3000; with
				// mindownamt 4000 it becomes 4000.
				amt = isInt ? toUpInt( fixedBalance.subtract(balance), intAmt ) : fixedBalance.subtract(balance);
				if (amt.compareTo(minTransDownAmt) < 0) {
					amt = isInt ? toUpInt( minTransDownAmt, intAmt ) : minTransDownAmt;
				}
				
				logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime   + " ispolish 1.2 amt:" + amt + " isInt:" + isInt );
				return amt;
			} else {
				if (balance.compareTo(minRemainedAmt) >= 0) {
					logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + "  ispolish 2.1");
					return BigDecimal.ZERO;
				}
				
				// Same top-up, but toward the minimum retained balance. Example: minimum 3000,
				// balance 1200, no rounding gives 1800.
				amt = isInt ? toUpInt(minRemainedAmt.subtract(balance), intAmt) : minRemainedAmt.subtract(balance);
				if (amt.compareTo(minTransDownAmt) < 0) {
					amt = isInt ? toUpInt(minTransDownAmt, intAmt) : minTransDownAmt;
				}
				logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + "  ispolish 2.2 amt:" + amt + " isInt:" + isInt );
				
				return amt;
			}
			
			
		}
		
		if (FcaDownWayEnum.ISDOWNQUOTA.getValue().equals(downway)) {
			// Quota mode returns the fixed quota whatever the balance, unlike the quota rule for
			// transfers up.
			amt = stratg.getBigDecimal("downquotaamt");
			logger.info("AmtCalcHelper-getBillTransDownRefTransAmt-time: " + currTime  + " isdownquota amt:" + amt);
			
			return amt;
		}
		
		return BigDecimal.ZERO;
	}

	/**
	 * Keeps whole multiples of intAmt, truncating toward zero. Example: 1234.5 with intAmt 100
	 * gives 12 times 100 = 1200.
	 */
	private static BigDecimal toDownInt(BigDecimal baseAmt, BigDecimal intAmt) {
		return baseAmt.divide(intAmt, 0, RoundingMode.DOWN).multiply(intAmt);
	}

	/**
	 * Rounds away from zero to the next multiple. Example: 1234.5 with intAmt 100 gives 13 times
	 * 100 = 1300.
	 */
	private static BigDecimal toUpInt(BigDecimal baseAmt, BigDecimal intAmt) {
		return baseAmt.divide(intAmt, 0, RoundingMode.UP).multiply(intAmt);
	}
	
	public static BigDecimal getA_CurrBalance(DynamicObject bankAcct, Object currencyId) {
		Long currTime = new Date().getTime();

		logger.info("AmtCalcHelper-getA_CurrBalance-time: " + currTime  + "  start");
		
		BigDecimal balance = null;
		boolean isOpenBei = bankAcct.getBoolean("issetbankinterface");
		String finorgtype = bankAcct.getString("finorgtype");
		// Accounts with the bank interface on, or with finorgtype "1", take the balance from the
		// bank service; all others ask the cas accountAmountService for today's amount.
		if (isOpenBei || "1".equals(finorgtype)) {
			balance = getA1_CurrBalance(bankAcct, currencyId);
		} else {
			balance = getA2_CurrBalance(bankAcct, currencyId);
		}
		
		balance = balance == null ? new BigDecimal(0) : balance;
		
		logger.info("AmtCalcHelper-getA_CurrBalance-time: " + currTime  + "  start isOpenBei:" + isOpenBei + " balance:" + balance + " bankAcctid:" + bankAcct.getPkValue());
		
		return balance;
	}
	
	/**
	 * Sums actpayamt of paid cas_paybill records for the payer account and currency whose paydate
	 * falls within both bounds inclusive, leaving out the listed settlement types.
	 */
	public static BigDecimal getPayBillPayAmt(long bankacctId,long currencyId,Date startTime,Date endTime) {
		//已支付单据
		QFilter statusFilter = new QFilter("billstatus", "=", BillStatusEnum.PAYED.getValue());
		QFilter startTimeFilter = new QFilter("paydate", ">=", startTime);
		QFilter endTimeFilter = new QFilter("paydate", "<=", endTime);
		
		QFilter draftBillFilter = new QFilter("settletype.settlementtype", "not in",
				new String[] { SettleMentTypeEnum.BUSINESS.getValue(), SettleMentTypeEnum.BANK.getValue(),
						SettleMentTypeEnum.CHECK.getValue() });
		QFilter[] filters = new QFilter[] { new QFilter("payeracctbank", "=", bankacctId), new QFilter("currency", "=", currencyId),statusFilter,startTimeFilter,endTimeFilter,draftBillFilter};
		DataSet payBillSet = QueryServiceHelper.queryDataSet("paymentbill", "cas_paybill", "payeracctbank.id,currency.id,actpayamt", filters, null);
		// Grouping with no key fields collapses the result into one total row; if there is no row
		// the result stays zero.
		DataSet ds = payBillSet.groupBy(new String[] {}).
				sum("actpayamt").finish();
		BigDecimal payAmt = Constants.ZERO;
		if(ds.hasNext()) {
			Row row = ds.next();
			payAmt = row.getBigDecimal("actpayamt");
		}
		// Both data sets are closed after reading so the query resources are released.
		ds.close();
		payBillSet.close();
		return payAmt;
		
	}
	private static BigDecimal getA1_CurrBalance(DynamicObject bankAcct, Object currencyId) {
		
		// The account's primary key and currencyId must both be Long, or these casts fail.
		BigDecimal balance = BankServiceHelper.getCurBalance((Long)bankAcct.getPkValue(), (Long)currencyId);
		balance = balance == null ? new BigDecimal(0) : balance;

		return balance;
	}
	
	private static BigDecimal getA2_CurrBalance(DynamicObject bankAcct, Object currencyId) {
		Long time = new Date().getTime();
		
		Long bankAcctId = (Long)bankAcct.getPkValue();
		
		logger.info("getA2_CurrBalance  parameter-->: " + time +  "  " + (Long)bankAcct.get("company_id")+ "   " + bankAcctId+ "   " + (Long)currencyId);
		// Calls the cas accountAmountService by name with the account, currency and current date;
		// a null reply becomes zero below.
		BigDecimal balance = (BigDecimal)DispatchServiceHelper.invokeBizService("fi",
				"cas",
				"accountAmountService",
				"getAmountByAccount",
				new Object[] {bankAcctId, (Long)currencyId, DateUtils.getCurrentDate()} );
		
		logger.info("getA2_CurrBalance  parameter-->: result " + time + "  " + balance);
		
		balance = balance == null ? new BigDecimal(0) : balance;	
		
		return balance;
	}
	
	public static BigDecimal getB_OverdrawBalance(DynamicObject bankAcct, DynamicObject stratg) {
		
		if (stratg == null) {
			return new BigDecimal(0);
		}
		
		// The strategy's overamt field is the overdraft added to the available amount.
		return stratg.getBigDecimal("overamt");
	}

	/**
	 * Paying amount = pay bills in flight + agent pay bills in flight + pending transfer bill
	 * entries. The _1 variant differs only in how the pay bill part is queried.
	 */
	public static BigDecimal getC_PayingAmt(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		BigDecimal c1Amount = getC1_PayingAmt(bankAcct, currencyId, isPay);
		BigDecimal c1AgentAmount = getC1_AgentPayingAmt(bankAcct, currencyId, isPay);
		BigDecimal c2Amount = getC2_PayingAmt(bankAcct, (Long)currencyId, isPay);
		logger.info("getC_PayingAmt  parameter-->: bankAcct:" + bankAcct.getPkValue() + "  currencyId: " + currencyId + "   isPay:" + isPay 
				+  " c1Amount:" + c1Amount + " c1AgentAmount:" + c1AgentAmount + " c2Amount:" + c2Amount);
		
		return c1Amount.add(c1AgentAmount).add(c2Amount);
	}
	
	public static BigDecimal getC_PayingAmt_1(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		BigDecimal c1Amount = getC1_PayingAmt_1(bankAcct, currencyId, isPay);
		BigDecimal c1AgentAmount = getC1_AgentPayingAmt(bankAcct, currencyId, isPay);
		BigDecimal c2Amount = getC2_PayingAmt(bankAcct, (Long)currencyId, isPay);
		logger.info("getC_PayingAmt  parameter-->: bankAcct:" + bankAcct.getPkValue() + "  currencyId: " + currencyId + "   isPay:" + isPay 
				+  " c1Amount:" + c1Amount + " c1AgentAmount:" + c1AgentAmount + " c2Amount:" + c2Amount);
		
		return c1Amount.add(c1AgentAmount).add(c2Amount);
	}
	/**
	 * 付款单占用的金额
	 */
	public static BigDecimal getC1_PayingAmt(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		return CasBusinessHelper.getPayBillOnWayAmt((Long)bankAcct.getPkValue(),(Long)currencyId, isPay);
	}
	
	public static BigDecimal getC1_PayingAmt_1(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		return getPayBillOnWayAmt((Long)bankAcct.getPkValue(),(Long)currencyId,isPay);
	}
		
	/**
	 * Only bills in the BEING status count when isPay is true; otherwise submitted and audited
	 * bills are added too, so more amounts are reserved.
	 */
	public static BigDecimal getPayBillOnWayAmt(long bankacctId,  long currencyId, boolean isPay) {
		
		QFilter status = new QFilter("billstatus", "=", BillStatusEnum.BEING.getValue());
		if (!isPay) {
			status.or(new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue()));
			status.or(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
		}
		// Cross-currency bills match on dpcurrency and other bills on currency, and the loop below
		// adds dpamt or actpayamt to match.
		QFilter currencyFilter=new QFilter("isdiffcur","=","1").and(new QFilter("dpcurrency","=",currencyId));
		currencyFilter.or(new QFilter("isdiffcur","=","0").and(new QFilter("currency","=",currencyId)));
		
		QFilter draftBillFilter = new QFilter("settletype.settlementtype", "not in",
				new String[] { SettleMentTypeEnum.BUSINESS.getValue(), SettleMentTypeEnum.BANK.getValue(),
						SettleMentTypeEnum.CHECK.getValue() });
		
		//非待派工
		QFilter[] filters = new QFilter[] { new QFilter("payeracctbank", "=", bankacctId),currencyFilter,
				status,new QFilter("iswaitsche","=","0") ,draftBillFilter };

		// Bills waiting to be dispatched (iswaitsche not 0) and the listed settlement types are
		// excluded by the filters above.
		DynamicObject[] payBills = TmcDataServiceHelper.load("cas_paybill", "isdiffcur,dpamt,actpayamt", filters);

		BigDecimal amount = BigDecimal.ZERO;
		for (DynamicObject payBill:payBills) {
			boolean isdiffcur = payBill.getBoolean("isdiffcur");
			if (isdiffcur) {
				amount = amount.add(payBill.getBigDecimal("dpamt"));
			} else {
				amount = amount.add(payBill.getBigDecimal("actpayamt"));
			}
			
		}
		return amount;
	}
	
	
	public static BigDecimal getC1_AgentPayingAmt(DynamicObject bankAcct, Object currencyId, boolean isPay) {
		return CasBusinessHelper.getAgentPayBillOnWayAmt((Long)bankAcct.getPkValue(), (Long)currencyId, isPay);
	}

	/**
	 * Adds pending transfer entries from transfer-up bills whose entry sub-account is this account
	 * and from transfer-down bills whose header account is this account.
	 */
	public static BigDecimal getC2_PayingAmt(DynamicObject bankAcct, long currencyId, boolean isPay) {
		BigDecimal upAmount = Constants.ZERO;
		QFilter status = new QFilter("billstatus", "=", BillStatusEnum.PAYING.getValue());
		if (!isPay) {
			status.or(new QFilter("billstatus", "=", BillStatusEnum.SUBMIT.getValue()));
			status.or(new QFilter("billstatus", "=", BillStatusEnum.AUDIT.getValue()));
			status.or(new QFilter("billstatus", "=", BillStatusEnum.PAYING.getValue()));
		}
		List<QFilter> filters = new ArrayList<QFilter>();
		filters .add(status);
		filters .add(new QFilter("entrys.subacct", "=", (Long)bankAcct.getPkValue()));
		filters .add(new QFilter("entrys.state", "=", FcaTransDetailStatusEnum.NORMAL.getValue()));
		// Only normal entries whose payment is at the init, bank-processing, paying-processing or
		// not-confirmed stage still hold money.
		filters .add(new QFilter("entrys.paystatus", "in", new String[] {FcaTransPayStatusEnum.INIT.getValue(), 
							FcaTransPayStatusEnum.BEIPROC.getValue(),
							FcaTransPayStatusEnum.PAYPROC.getValue(),
							FcaTransPayStatusEnum.NOCONFIRM.getValue()}));
		filters .add(new QFilter("currency", "=", currencyId));
		DataSet payBillSet = QueryServiceHelper.queryDataSet("paymentbill", "fca_transupbill", "entrys.transamt", filters.toArray(new QFilter[filters.size()]), null);
		DataSet ds = payBillSet.groupBy(new String[] {}).
				sum("entrys.transamt").finish();
		if(ds.hasNext()) {
			Row row = ds.next();
			upAmount = row.getBigDecimal("entrys.transamt");
		}
		ds.close();
		
		// The same status filter object is reused for the transfer-down query, so both sums use
		// the same bill statuses.
		BigDecimal downAmount = Constants.ZERO;
		filters = new ArrayList<QFilter>();
		filters .add(status);
		filters .add(new QFilter("accountbank", "=", (Long)bankAcct.getPkValue()));
		filters .add(new QFilter("entrys.state", "=", FcaTransDetailStatusEnum.NORMAL.getValue()));
		filters .add(new QFilter("entrys.paystatus", "in", new String[] {FcaTransPayStatusEnum.INIT.getValue(), 
							FcaTransPayStatusEnum.BEIPROC.getValue(),
							FcaTransPayStatusEnum.PAYPROC.getValue(),
							FcaTransPayStatusEnum.NOCONFIRM.getValue()}));
		filters .add(new QFilter("currency", "=", currencyId));
		payBillSet = QueryServiceHelper.queryDataSet("paymentbill", "fca_transdownbill", "entrys.transamt", filters.toArray(new QFilter[filters.size()]), null);
		ds = payBillSet.groupBy(new String[] {}).
				sum("entrys.transamt").finish();
		if(ds.hasNext()) {
			Row row = ds.next();
			downAmount = row.getBigDecimal("entrys.transamt");
		}
		ds.close();
		
		return upAmount.add(downAmount);
	}
		
	public static BigDecimal getD_MinRemainedAmt(DynamicObject bankAcct, DynamicObject stratg) {
		
		if (stratg == null) {
			return new BigDecimal(0);
		}
		
		// The strategy's miniacctlimit is the minimum retained balance that is subtracted from the
		// available amount.
		return stratg.getBigDecimal("miniacctlimit");
	}

	/**
	 * Returns the account's strategy only when its currency equals currencyId; any missing link or
	 * a currency mismatch gives null, and callers treat null as zero limits. currencyId must not
	 * be null.
	 */
	public static DynamicObject getAcctStratg(DynamicObject bankAcct, Long currencyId) {
		
		if (bankAcct == null) {
			return null;
		}

		// If the passed account object lacks the strategy field, it is reloaded from
		// bd_accountbanks to read it.
		DynamicObject stratg = bankAcct.getDynamicObject("strategy");
		if (stratg == null) {
			bankAcct = TmcDataServiceHelper.loadSingle(bankAcct.getPkValue(), "bd_accountbanks");
			stratg = bankAcct.getDynamicObject("strategy");
		}
		if (stratg == null) {
			return null;
		}
		// The strategy is reloaded in full from am_strategy, since the reference on the account
		// may not carry fields such as currency, overamt or miniacctlimit.
		stratg = TmcDataServiceHelper.loadSingle(stratg.getPkValue(), "am_strategy");
		
		if (stratg.get("currency") == null) {
			return null;
		} 
		
		Long stratgCurrencyId = (Long)(stratg.getDynamicObject("currency").getPkValue());
		
		if (stratgCurrencyId == null) {
			return null;
		}
		
		// Compares by long value, because the boxed Long values may be different objects.
		if (currencyId.longValue() == stratgCurrencyId.longValue()) {
			return stratg;
		} else {
			return null;
		}
	} 
}
