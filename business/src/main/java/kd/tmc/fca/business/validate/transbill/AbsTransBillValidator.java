/*
 * Holds shared validation steps for transfer bills, telling an up-transfer bill
 * ("fca_transupbill") from a down-transfer bill ("fca_transdownbill") by entity name. getSelector
 * widens the loaded fields so the other methods can read header and entry values. validAmt checks
 * entry amounts, and for down bills the parent account amount, against balance and quota, then
 * turns the results into an error, a warning, or discarded entries plus a warning.
 * validateEntryRule loads parent and sub accounts for the whole batch once and passes those maps
 * to validEntryRule for each bill. validPayChanel checks that a live entry fits the operation's
 * pay channel, and discardEntry marks rows as discarded.
 */
package kd.tmc.fca.business.validate.transbill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.AmtValidateHelper;
import kd.tmc.fca.common.helper.AmtValidateHelper.ValidStatus;
import kd.tmc.fca.common.helper.overdraft.AcctOverDraftCommValidatorFacade;
import kd.tmc.fca.common.helper.overdraft.AcctOverDraftCommValidatorImpl;
import kd.tmc.fca.common.helper.overdraft.ValidatorResult;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

public abstract class AbsTransBillValidator extends AbstractTmcBizOppValidator {

	private static Log logger = LogFactory.getLog(AbsTransBillValidator.class);

	@Override
	public List<String> getSelector() {
		// Starts from the parent's selector and appends header keys (accountbank, currency,
		// amount, company) and entry keys (subacct, transamt, paychanel, state, paystatus,
		// inneracctbank and the discard fields), which the methods below read or set.
		List<String> selector = super.getSelector();
		selector.add("entrys");
		selector.add("currency");
		selector.add("amount");
		selector.add("accountbank");
		selector.add("subacct");
		selector.add("transamt");
		selector.add("discard_reason");
		selector.add("discard_user");
		selector.add("discard_time");
		selector.add("discard_time_str");
		selector.add("paystatus");
		selector.add("payuser");
		selector.add("discard_user");
		selector.add("state");
		selector.add("payreturninfo");
		selector.add("paychanel");
		selector.add("acctgrpid");
		selector.add("inneracct");
		selector.add("inneracctbank");
		selector.add("subacct_company");
		selector.add("payflag");
		selector.add("sourcetype");
		selector.add("company");
		return selector;
	}

	/**
	 * isPay picks the direction code, "P" when true and "C" otherwise, sent to the overdraft
	 * validator. opKey goes to AmtValidateHelper.needValidate for each entry. A bill with no
	 * entries gets an error and nothing else is checked.
	 */
	protected void validAmt(ExtendedDataEntity entity, boolean isPay, String opKey) {
	    DynamicObject transBill = entity.getDataEntity();
	    String entityName = transBill.getDataEntityType().getName();
	    DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
	    if (entries.size() == 0) {
	        this.addErrorMessage(entity, ResManager.loadKDString("请填写明细行", "AbsTransBillValidator_0", "tmc-fca-business", new Object[0]));
	        return;
	    }

	    // Each item holds the entry, its status and the message to show. Only failed or
	    // non-success results are added.
	    List<Triple<DynamicObject, AmtValidateHelper.ValidStatus, String>> nonSucInfoList = new ArrayList<>();
	    // Becomes false once any entry's inner-account check returns a confirm or an error, so the
	    // parent-account check for down bills is skipped.
	    boolean isNextCheck = true;
	    for(int i = 0; i < entries.size(); ++i) {
	        DynamicObject entry = entries.get(i);
	        boolean needValidate = AmtValidateHelper.needValidate(entry, opKey);
	        if (needValidate) {
	            // Up bills use the helper's sub-account amount check, which may return any status,
	            // including INFO. Other bills are checked only when the entry has an inner
	            // account; entries without one add nothing.
	            if (StringUtils.equals(entityName, "fca_transupbill")) {
	                Pair<ValidStatus, String> validResult = AmtValidateHelper.validTransUpSubAcctAmt(transBill, entry, isPay);
	                if (!validResult.getLeft().isSuccess()) {
	                    nonSucInfoList.add(Triple.of(entry, validResult.getLeft(), validResult.getRight()));
	                }
	            } else {
	                // 子账户校验
	                DynamicObject innerAcc = entry.getDynamicObject("inneracctbank");
	                if (innerAcc != null) {
	                    AcctOverDraftCommValidatorFacade overDraftCommValidatorFacade = new AcctOverDraftCommValidatorImpl();
	                    DynamicObject currency = transBill.getDynamicObject("currency");
	                    BigDecimal amt = entry.getBigDecimal("transamt");
	                    DynamicObject innerAccount = entry.getDynamicObject("inneracctbank");
	                    // Checks the entry's transamt against the inner account's available
	                    // balance and quota, in the bill's currency.
	                    ValidatorResult result = overDraftCommValidatorFacade.availableBalanceAndQuotaValidator(innerAccount.getLong("id"), currency.getLong("id"), amt, isPay ? "P" : "C");
	                    if (result.getConfirmResults().size() > 0) {
	                        isNextCheck = false;
	                        result.getConfirmResults().forEach(validatorResultInfo -> nonSucInfoList.add(Triple.of(entry, ValidStatus.CONFIRM, validatorResultInfo.getInfo())));
	                    }
	                    if (result.getErrorResults().size() > 0) {
	                        isNextCheck = false;
	                        result.getErrorResults().forEach(validatorResultInfo -> nonSucInfoList.add(Triple.of(entry, ValidStatus.ERROR, validatorResultInfo.getInfo())));
	                    }
	                }
	            }
	        }
	    }

	    // 下拨单校验母账户
	    if (StringUtils.equals(entityName, "fca_transdownbill") && isNextCheck) {
	        // Runs only for down bills with no entry-level confirm or error. It checks the header
	        // amount against the parent account. Its results are tied to the first entry, which
	        // exists because an empty collection returned earlier.
	        AcctOverDraftCommValidatorFacade overDraftCommValidatorFacade = new AcctOverDraftCommValidatorImpl();
	        DynamicObject currency = transBill.getDynamicObject("currency");
	        BigDecimal amt = transBill.getBigDecimal("amount");
	        DynamicObject acct = transBill.getDynamicObject("accountbank");
	        ValidatorResult result = overDraftCommValidatorFacade.availableBalanceAndQuotaValidator(acct.getLong("id"), currency.getLong("id"), amt, isPay ? "P" : "C");
	        if (result.getConfirmResults().size() > 0) {
	            result.getConfirmResults().forEach(validatorResultInfo -> nonSucInfoList.add(Triple.of(entries.get(0), ValidStatus.CONFIRM, validatorResultInfo.getInfo())));
	        }
	        if (result.getErrorResults().size() > 0) {
	            result.getErrorResults().forEach(validatorResultInfo -> nonSucInfoList.add(Triple.of(entries.get(0), ValidStatus.ERROR, validatorResultInfo.getInfo())));
	        }
	    }

	    // Severity decides the outcome. With one ERROR and two CONFIRM results, only the ERROR
	    // text is kept and reported as an error. With only CONFIRM results, all texts become one
	    // warning. Otherwise the INFO entries are discarded and a warning lists the texts.
	    if (nonSucInfoList.size() > 0) {
	        StringBuilder msg = new StringBuilder();
	        // 是否包含错误，提示为错误
	        boolean hasErr = false;
	        boolean hasConfirm = false;
	        for (Triple<DynamicObject, ValidStatus, String> info : nonSucInfoList) {
	            ValidStatus status = info.getMiddle();
	            if (status == ValidStatus.ERROR) {
	                hasErr = true;
	            } else if (status == ValidStatus.CONFIRM) {
	                hasConfirm = true;
	            }
	        }
	        for (Triple<DynamicObject, ValidStatus, String> info : nonSucInfoList) {
	            ValidStatus status = info.getMiddle();
	            // When any error exists, non-error messages are left out. When there are none,
	            // every message is appended, each on its own line.
	            if (!hasErr || (hasErr && status == ValidStatus.ERROR)) {
	                msg.append(info.getRight()).append('\n');
	            }
	        }
	        if (hasErr) {
	            this.addErrorMessage(entity, msg.toString());
	        } else {
	            if (hasConfirm) {
	                this.addWarningMessage(entity, msg.toString());
	            } else {
	                // This branch is reached only with no ERROR or CONFIRM results, so it picks
	                // the entries flagged INFO, which only the up-bill helper can return.
	                List<DynamicObject> infoEntries = nonSucInfoList.stream().filter(o -> o.getMiddle() == ValidStatus.INFO).map(Triple::getLeft).collect(Collectors.toList());
	                // The current user, loaded as bos_user, is recorded as the discard user.
	                Object userId = RequestContext.get().getUserId();
	                DynamicObject opUser = TmcDataServiceHelper.loadSingle(userId, "bos_user");
	                String reason = ResManager.loadKDString("子账户银行账号/子账户内部账号可使用金额不足，付款时自动作废", "AbsTransBillValidator_1", "tmc-fca-business", new Object[0]);
	                // The same localized text serves as both the discard reason and the pay return
	                // info.
	                this.discardEntry(infoEntries, reason, reason, opUser);
	                this.addWarningMessage(entity, msg.toString());
	            }
	        }
	    }
	}

	/**
	 * 业务规则校验
	 */
	protected Map<ExtendedDataEntity, Pair<Boolean, String>> validateEntryRule(ExtendedDataEntity[] dataEntity) {
		// Maps every bill to a pair of pass flag and message. The account lookups below are done
		// once for the whole batch instead of per bill.
		Map<ExtendedDataEntity, Pair<Boolean, String>> validateMap = new HashMap<>(10);

		// 查询母账户
		List<Object> bankAcctIdList = Arrays.stream(dataEntity).map(ExtendedDataEntity::getDataEntity)
				.filter(v -> !EmptyUtil.isEmpty(v.getDynamicObject("accountbank")))
				.map(p -> p.getDynamicObject("accountbank").getPkValue())
				.collect(Collectors.toList());
		// Bills with no parent account are left out of the query. The merge function keeps the
		// first object if a key repeats.
		DynamicObject[] bankAccts = TmcDataServiceHelper.load(bankAcctIdList.toArray(), EntityMetadataCache.getDataEntityType("bd_accountbanks"));
		Map<Object, DynamicObject> bankAcctMap = Arrays.stream(bankAccts).collect(Collectors.toMap(
				v -> v.getPkValue(),
				o1 -> o1, (o1, o2) -> o1, HashMap::new
		));

		// 查询子账户
		List<Object> subAcctIds = Arrays.stream(dataEntity).map(ExtendedDataEntity::getDataEntity)
				.map(v -> v.getDynamicObjectCollection("entrys"))
				.flatMap(s -> s.stream().filter(v -> !EmptyUtil.isEmpty(v.getDynamicObject("subacct")))
						.map(o1 -> o1.getDynamicObject("subacct").getPkValue()))
				.collect(Collectors.toList());
		// Collects the sub-account ids from every entry of every bill, skipping empty ones, and
		// loads them in one call.
		DynamicObject[] subAccts = TmcDataServiceHelper.load(subAcctIds.toArray(), EntityMetadataCache.getDataEntityType("bd_accountbanks"));
		Map<Object, DynamicObject> subAcctMap = Arrays.stream(subAccts).collect(Collectors.toMap(
				v -> v.getPkValue(),
				o1 -> o1, (o1, o2) -> o1, HashMap::new
		));


		// Each bill is checked on its own against the shared maps. A failing bill does not stop
		// the others.
		for (ExtendedDataEntity extendedDataEntity : dataEntity) {
			Pair<Boolean, String> validEntryRuleResult = validEntryRule(extendedDataEntity, bankAcctMap, subAcctMap);
			validateMap.put(extendedDataEntity, validEntryRuleResult);
		}
		return validateMap;
	}


	/**
	 * 单条规则校验
	 *
	 * @param entity      转账单
	 * @param bankAcctMap 母账户 map 缓存
	 * @param subAcctMap  子账户 map 缓存
	 */
	protected Pair<Boolean, String> validEntryRule(ExtendedDataEntity entity, Map<Object, DynamicObject> bankAcctMap, Map<Object, DynamicObject> subAcctMap) {
		// The parent account comes from the preloaded map, so an account that was selected but not
		// loaded also gets the "not selected" message.
		DynamicObject transBill = entity.getDataEntity();
		DynamicObject acct = EmptyUtil.isEmpty(transBill.getDynamicObject("accountbank")) ? null : bankAcctMap.get(transBill.getDynamicObject("accountbank").getPkValue());
		Object currency = transBill.get("currency");
		Object company = transBill.get("company");
		// Header checks run in order: company, then parent account, then currency. The first
		// missing one ends validation.
		if (company == null) {
			return Pair.of(Boolean.FALSE, ResManager.loadKDString("母账户资金组织未选择,请选择.", "AbsTransBillValidator_2", "tmc-fca-business", new Object[0]));
		} else if (acct == null) {
			return Pair.of(Boolean.FALSE, ResManager.loadKDString("母账号银行账号未选择,请选择.", "AbsTransBillValidator_3", "tmc-fca-business", new Object[0]));
		} else if (currency == null) {
			return Pair.of(Boolean.FALSE, ResManager.loadKDString("币别未选择,请选择.", "AbsTransBillValidator_4", "tmc-fca-business", new Object[0]));
		}
		// Whether the parent account has the bank interface enabled. This matters only for BEI
		// rows on down bills.
		boolean motherIsOpenBei = acct.getBoolean("issetbankinterface");
		DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
		// deleteEntryList gathers rows with a zero or null amount for later removal. acctCountMap
		// counts the non-zero rows for each sub-account number.
		List<DynamicObject> deleteEntryList = new ArrayList<>();
		Map<String, Integer> acctCountMap = new HashMap<>();
		if (entries != null && entries.size() != 0) {
			String onePaychanel = "";
			StringBuilder payChanelMsg = new StringBuilder();
			// 子账户关联内部账户的明细行数
			int innerAcctCount = 0;
			for (int i = 0; i < entries.size(); ++i) {

				DynamicObject entry = entries.get(i);
				String state = entry.getString("state");
				String payStatus = entry.getString("paystatus");
				String paychanel = entry.getString("paychanel");
				// A missing or unloaded sub-account ends validation with a 1-based row number.
				DynamicObject subAcct = EmptyUtil.isEmpty(entry.getDynamicObject("subacct")) ? null : subAcctMap.get(entry.getDynamicObject("subacct").getPkValue());
				BigDecimal transamt = entry.getBigDecimal("transamt");
				if (null == subAcct) {
					return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("第%s行子账户银行账户不允许为空,请选择.", "AbsTransBillValidator_6", "tmc-fca-business", new Object[0]), i + 1));
				} else {
					// 子账户是否关联内部账户
					DynamicObject[] innerAccounts = BusinessDataServiceHelper.load("ifm_inneracct", "id,relationacc,finorg,company,number", new QFilter("relationacc.fbasedataid.id", "in", subAcct.getPkValue()).toArray());
					if (innerAccounts.length > 0) {
						// innerAcctCount counts rows whose sub-account is the related account of at least
						// one inner account; it is compared with the row count after the loop.
						innerAcctCount++;
					}
				}
				// The sub-account is loaded again on its own to read its bank interface flag and
				// account number.
				subAcct = TmcDataServiceHelper.loadSingle(subAcct.getPkValue(), "bd_accountbanks");
				// 子账户是否开通银企联
				boolean subIsOpenBei = subAcct.getBoolean("issetbankinterface");
				BigDecimal transAmt = entry.getBigDecimal("transamt");
				String acctNum = subAcct.getString("bankaccountnumber");
				// Example: rows of 100, 0 and 50 on the same account number give the count
				// {number: 2}, and the second row is queued for deletion.
				if (transAmt != null && BigDecimal.ZERO.compareTo(transAmt) != 0) {
					Integer count = acctCountMap.get(acctNum);
					if (count == null) {
						count = 1;
					} else {
						count += 1;
					}
					acctCountMap.put(acctNum, count);
				} else {
					deleteEntryList.add(entry);
				}

				// Channel and amount checks apply only to rows that are not discarded and are
				// still in the initial pay status. Paid or discarded rows skip them.
				if (!FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) && FcaTransPayStatusEnum.INIT.getValue().equals(payStatus)) {
					if (EmptyUtil.isEmpty(onePaychanel)) {
						// The first row that is not discarded and still in the initial pay status
						// sets the reference channel. Later pending rows that differ are collected
						// as 1-based row numbers; an empty channel is reported just below.
						onePaychanel = paychanel;
					} else if (EmptyUtil.isNoEmpty(paychanel) && !onePaychanel.trim().equals(paychanel.trim())) {
						// Example: pending rows with channels A, A, B, B give "3,4,"; the trailing
						// comma is cut off when the message is built.
						payChanelMsg.append(i + 1).append(',');
					}

					// 支付渠道非空
					if (EmptyUtil.isEmpty(paychanel)) {
						// The row checks run in order: empty channel, zero amount, negative
						// amount, then the BEI interface check. The first failure returns with its
						// row number.
						return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("第%s行支付渠道不允许为空,请选择.", "AbsTransBillValidator_8", "tmc-fca-business", new Object[0]), i + 1));
					} else if (transamt.compareTo(BigDecimal.ZERO) == 0) {
						return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("第%s行划拨金额不允许为空,请输入.", "AbsTransBillValidator_9", "tmc-fca-business", new Object[0]), i + 1));
					} else if (transamt.compareTo(BigDecimal.ZERO) < 0) {
						return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("第%s行划拨金额小于0,请输入.", "AbsTransBillValidator_10", "tmc-fca-business", new Object[0]), i + 1));
					} else if (FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
						// 下拨单校验母账户，上划单校验子账户
						if (!motherIsOpenBei && "fca_transdownbill".equals(transBill.getDataEntityType().getName())) {
							// A down bill needs the parent account's interface and an up bill
							// needs the sub-account's. Other entity names pass this check.
							return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("支付渠道为[%s],但是母账户银行账号未开通银企,不允许操作.", "AbsTransBillValidator_12", "tmc-fca-business", new Object[0]), FcaTransPayChanEnum.BEI.getName()));
						}
						if (!subIsOpenBei && "fca_transupbill".equals(transBill.getDataEntityType().getName())) {
							return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("支付渠道为[%s],但是子账户银行账号未开通银企,不允许操作.", "AbsTransBillValidator_15", "tmc-fca-business", new Object[0]), FcaTransPayChanEnum.BEI.getName()));
						}
					}
				}

			}
			// 全部无关或者全部有关
			if (innerAcctCount != 0 && innerAcctCount != entries.size()) {
				// Example: three rows with two linked to inner accounts give this error. It is
				// added straight to the entity, not returned in the pair, so validation goes on.
				this.addErrorMessage(entity, ResManager.loadKDString("划拨单内银行账户必须全部与内部账户有关或者全部无关。", "AbsTransBillValidator_18", "tmc-fca-business", new Object[0]));
			}

			if (payChanelMsg.length() > 0) {
				// Reports every mismatching row at once, for example "3,4".
				return Pair.of(Boolean.FALSE, String.format(ResManager.loadKDString("第%s行的支付渠道与第一行不一致,请修改.", "AbsTransBillValidator_13", "tmc-fca-business", new Object[0]), payChanelMsg.substring(0, payChanelMsg.length() - 1)));
			}
			if (deleteEntryList.size() > 0) {
				// Zero-amount rows are taken out of the bill's own entry collection only when
				// every check above has passed. Any earlier return leaves them in place.
				entries.removeAll(deleteEntryList);
			}
			String duplicateAcct = acctCountMap.entrySet().stream()
					.filter(o1 -> o1.getValue() > 1)
					.map(Map.Entry::getKey)
					.distinct()
					.reduce((a, b) -> a + ", " + b)
					.orElse(null);
		} else {
			// A null or empty entry collection fails.
			return Pair.of(Boolean.FALSE, ResManager.loadKDString("请填写划拨明细信息.", "AbsTransBillValidator_5", "tmc-fca-business", new Object[0]));
		}
		// Passing bills get an empty message.
		return Pair.of(Boolean.TRUE, "");
	}

	/**
	 * 校验是否存在对应支付渠道且需要付款的明细
	 */
	public boolean validPayChanel(ExtendedDataEntity entity, String opKey) {
		// Bank-interface submit operations are handled the same way as a bank-interface payment.
		if ("commitbei".equals(opKey) || "autocommitbei".equals(opKey)) {
			opKey = "barpaybei";
		}
		DynamicObject transBill = entity.getDataEntity();
		DynamicObject acct = (DynamicObject) transBill.get("accountbank");
		// The header must have a parent account, because its primary key is read here.
		acct = TmcDataServiceHelper.loadSingle(acct.getPkValue(), "am_accountbank");
		DynamicObjectCollection entries = transBill.getDynamicObjectCollection("entrys");
		boolean discardFlag = true;
		for (int i = 0; i < entries.size(); ++i) {
			DynamicObject entry = entries.get(i);
			String paychanel = entry.getString("paychanel");
			String payStatus = entry.getString("paystatus");
			String state = entry.getString("state");
			// Discarded rows and rows already paid cannot need payment, so they are ignored.
			if (FcaTransDetailStatusEnum.DISCARD.getValue().equals(state) || FcaTransPayStatusEnum.PAYSUCCESS.getValue().equals(payStatus)) {
				continue;
			}
			// Returns true at the first live row that fits. barpaybei needs a BEI row;
			// barpayconfirm needs an ONLINE or COUNTER row. Any other opKey never fits.
			if ("barpaybei".equals(opKey) && FcaTransPayChanEnum.BEI.getValue().equals(paychanel)) {
				return true;
			} else if ("barpayconfirm".equals(opKey) && (FcaTransPayChanEnum.ONLINE.getValue().equals(paychanel) ||
						FcaTransPayChanEnum.COUNTER.getValue().equals(paychanel))) {
				return true;
			}
		}
		// When nothing fits, an error naming the channels expected for the operation is added and
		// false is returned. Any opKey other than barpaybei gets the ONLINE/COUNTER message.
		if ("barpaybei".equals(opKey)) {
			this.addErrorMessage(entity, String.format(ResManager.loadKDString("不存在支付渠道为[%s]并且需要付款的明细", "AbsTransBillValidator_16", "tmc-fca-business", new Object[0]), FcaTransPayChanEnum.BEI.getName()));
		} else {
			this.addErrorMessage(entity, String.format(ResManager.loadKDString("不存在支付渠道为[%1$s]或[%2$s]并且需要付款的明细", "AbsTransBillValidator_17", "tmc-fca-business", new Object[0]), FcaTransPayChanEnum.ONLINE.getName(), FcaTransPayChanEnum.COUNTER.getName()));
		}

		return false;
	}

	/**
	 * 作废明细行
	 *
	 * @param rows 行数据
	 */
	protected void discardEntry(List<DynamicObject> rows, String reason, String returnInfo, DynamicObject opUser) {
		// Sets the same reason, user and return info on every row, with a fresh timestamp per row
		// and a yyyyMMdd date string, and marks its state as DISCARD. Only the given objects are
		// changed; nothing here saves them.
		for (int i = 0; i < rows.size(); ++i) {
			DynamicObject rowInfo = rows.get(i);
			Date currTime = new Date();
			rowInfo.set("discard_reason", reason);
			rowInfo.set("discard_user", opUser);
			rowInfo.set("discard_time", currTime);
			rowInfo.set("discard_time_str", DateUtils.formatString(currTime, "yyyyMMdd"));
			rowInfo.set("state", FcaTransDetailStatusEnum.DISCARD.getValue());
			rowInfo.set("payreturninfo", returnInfo);
		}
	}
}
