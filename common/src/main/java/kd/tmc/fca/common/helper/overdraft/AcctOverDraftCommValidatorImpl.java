/*
 * Decides whether an amount may be paid or submitted from a bank account in a given currency,
 * using the strategy record that AmtCalcHelper.getAcctStratg returns for that account and
 * currency. Each public single check loads the account and currency from cache, fetches the
 * strategy and delegates to a private underscore method. availableBalanceAndQuotaValidator runs
 * the balance, single, daily and monthly checks in that order and stops at the first error. Every
 * check first asks isControl, which needs an enabled strategy whose ispay or issubmit flag, picked
 * by isPayAction(action), reads "1" or "true". The three quota checks also need ispaylimit and
 * treat a zero limit as no limit.
 */
package kd.tmc.fca.common.helper.overdraft;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.login.utils.DateUtils;
import kd.tmc.fbp.common.helper.CasBusinessHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fca.common.helper.AmtCalcHelper;
import kd.tmc.fca.common.helper.AmtValidateHelper;
import kd.tmc.fca.common.util.AmtUtil;

import org.apache.commons.lang3.tuple.Pair;

public class AcctOverDraftCommValidatorImpl implements AcctOverDraftCommValidatorFacade {

    /**
     * Confirm results do not stop the chain. The balance confirmation is added before the quota
     * checks, so it can travel with a later error. Quota confirmations are added only after all
     * three quotas pass, so an error result never carries one.
     */
    @Override
    public ValidatorResult availableBalanceAndQuotaValidator(Long acctId, Long currencyId, BigDecimal amount, String action) {

        DynamicObject bankAcct = TmcDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks");
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");

        DynamicObject bankStratg = AmtCalcHelper.getAcctStratg(bankAcct, currencyId);

        ValidatorResult result = new ValidatorResult();

        // Testing once here lets an uncontrolled account skip the daily and monthly payment-sum
        // queries entirely.
        Boolean isControl = isControl(bankStratg, action);
        if (!isControl) // 不管控,直接返回成功
            return result;

        //验证可用余额
        ValidatorResultInfo resultAvailableBalance = availableBalanceValidator_(bankAcct, currency, bankStratg, amount, action);
        if (resultAvailableBalance.isError())
            return result.addErrorResult(resultAvailableBalance);
        if (resultAvailableBalance.isConfirm())
            result.addConfirmResult(resultAvailableBalance);
        //验证单笔限额
        ValidatorResultInfo resultQuotaOnSingle = quotaOnSingleValidator_(bankAcct, currency, bankStratg, amount, action);
        if (resultQuotaOnSingle.isError())
            return result.addErrorResult(resultQuotaOnSingle);
        //验证日限额
        ValidatorResultInfo resultQuotaOnDay = quotaOnDayValidator_(bankAcct, currency, bankStratg, amount, action);
        if (resultQuotaOnDay.isError())
            return result.addErrorResult(resultQuotaOnDay);
        //验证月限额
        ValidatorResultInfo resultQuotaOnMonth = quotaOnMonthValidator_(bankAcct, currency, bankStratg, amount, action);
        if (resultQuotaOnMonth.isError())
            return result.addErrorResult(resultQuotaOnMonth);

        if (resultQuotaOnSingle.isConfirm())
            result.addConfirmResult(resultQuotaOnSingle);
        if (resultQuotaOnDay.isConfirm())
            result.addConfirmResult(resultQuotaOnDay);
        if (resultQuotaOnMonth.isConfirm())
            result.addConfirmResult(resultQuotaOnMonth);


        return result;
    }

    /**
     * The standalone single checks repeat the cache loads so each can be called without the
     * combined validator.
     */
    @Override
    public ValidatorResultInfo availableBalanceValidator(Long acctId, Long currencyId, BigDecimal amount, String action) {
        DynamicObject bankAcct = TmcDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks");
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");

        DynamicObject bankStratg = AmtCalcHelper.getAcctStratg(bankAcct,currencyId);
        return availableBalanceValidator_(bankAcct, currency, bankStratg, amount, action);
    }

    /**
     * The balance verdict comes from AmtValidateHelper.isValid with null as its fourth argument.
     * The status value and message of the returned pair are copied into the result, and no quota
     * flag is consulted.
     */
    private ValidatorResultInfo availableBalanceValidator_(DynamicObject bankAcct, DynamicObject currency, DynamicObject bankStratg, BigDecimal amount, String action) {
        Boolean isControl = isControl(bankStratg, action);
        if (!isControl) // 不管控,直接返回成功
            return ValidatorResultInfo.makeSuccResult();

        Pair<AmtValidateHelper.ValidStatus, String> result =
                AmtValidateHelper.isValid(bankAcct, amount, currency, null, isPayAction(action));

        return new ValidatorResultInfo(result.getLeft().getValue(), result.getRight());
    }

    @Override
    public ValidatorResultInfo quotaOnSingleValidator(Long acctId, Long currencyId, BigDecimal amount, String action) {
        DynamicObject bankAcct = TmcDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks");
        DynamicObject currency = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");

        DynamicObject bankStratg = AmtCalcHelper.getAcctStratg(bankAcct, currencyId);
        return quotaOnSingleValidator_(bankAcct, currency, bankStratg, amount, action);
    }

    /**
     * A null strategy, no control, ispaylimit off or a zero singlelimit all give success. The
     * comparison is strict: with singlelimit 5000, an amount of 5000 passes and 5000.01 fails. The
     * message formats both amounts with the currency sign and amtprecision.
     */
    private ValidatorResultInfo quotaOnSingleValidator_(DynamicObject bankAcct, DynamicObject currency, DynamicObject bankStratg, BigDecimal amount, String action) {
        // 单笔限额
        if (bankStratg == null)
            return ValidatorResultInfo.makeSuccResult();

        Boolean isControl = isControl(bankStratg, action);
        if (!isControl)
            return ValidatorResultInfo.makeSuccResult();

        if (!isPayLimit(bankStratg))
            return ValidatorResultInfo.makeSuccResult();

        String currencySign = currency.getString("sign");

        BigDecimal singlelimit = bankStratg.getBigDecimal("singlelimit");
        if (BigDecimal.ZERO.compareTo(singlelimit) == 0) // 限额为0
            return ValidatorResultInfo.makeSuccResult();

        int amtprecision = currency.getInt("amtprecision");
        if (amount.compareTo(singlelimit) > 0)
            return ValidatorResultInfo.makeErrorResult(String.format(ResManager.loadKDString("付款失败，本次付款金额（%1$s）大于单笔限额（%2$s）",
                    "AcctOverDraftCommValidatorImpl_0", "tmc-fca-common", new Object[0]), AmtUtil.getFormatAmt(amount, currencySign, amtprecision), AmtUtil.getFormatAmt(singlelimit, currencySign, amtprecision)));

        return ValidatorResultInfo.makeSuccResult();
    }

    @Override
    public ValidatorResultInfo quotaOnDayValidator(Long acctId, Long currencyId, BigDecimal amount, String action) {
        DynamicObject bankAcct      = TmcDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks");
        DynamicObject currency      = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");

        DynamicObject bankStratg = AmtCalcHelper.getAcctStratg(bankAcct,currencyId);
        return quotaOnDayValidator_(bankAcct, currency, bankStratg, amount, action);
    }

    @Override
    public ValidatorResultInfo quotaOnMonthValidator(Long acctId, Long currencyId, BigDecimal amount, String action) {
        DynamicObject bankAcct      = TmcDataServiceHelper.loadSingleFromCache(acctId, "bd_accountbanks");
        DynamicObject currency      = TmcDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");

        DynamicObject bankStratg = AmtCalcHelper.getAcctStratg(bankAcct,currencyId);

        return quotaOnMonthValidator_(bankAcct, currency, bankStratg, amount, action);
    }

    /**
     * Sums today's paid amounts from payment bills and agent payment bills up to now, and fails
     * when that total plus this amount exceeds dailylimit. Example: with limit 10000 and 7000
     * already paid, an amount of 3000 gives 10000 and passes, while 3001 fails.
     */
    private ValidatorResultInfo quotaOnDayValidator_(DynamicObject bankAcct, DynamicObject currency, DynamicObject bankStratg, BigDecimal amount, String action) {
        if (bankStratg == null)
            return ValidatorResultInfo.makeSuccResult();

        Boolean isControl = isControl(bankStratg, action);
        if (!isControl)
            return ValidatorResultInfo.makeSuccResult();

        if (!isPayLimit(bankStratg))
            return ValidatorResultInfo.makeSuccResult();

        BigDecimal dailylimit = bankStratg.getBigDecimal("dailylimit");
        if (BigDecimal.ZERO.compareTo(dailylimit) == 0)
            return ValidatorResultInfo.makeSuccResult();

        String currencySign = currency.getString("sign");

        // Formatting today as yyyy-MM-dd and parsing it back gives the start of the current day as
        // the window start.
        Date startTime = DateUtils.parseDate(DateUtils.getDate("yyyy-MM-dd"));
        Date endTime = new Date();

        // 付款单 日累计付款金额
        BigDecimal paybillAmt = AmtCalcHelper.getPayBillPayAmt((Long)bankAcct.getPkValue(), (Long)currency.getPkValue(), startTime, endTime);
        // 代网银付款单 日累计付款金额
        BigDecimal agentPaybillAmt = CasBusinessHelper.getAgentPayBillPayAmt((Long)bankAcct.getPkValue(), (Long)currency.getPkValue(), startTime, endTime);

        // Both bill kinds count toward the same daily usage.
        BigDecimal dayPayedAmt = paybillAmt.add(agentPaybillAmt);

        int amtprecision = currency.getInt("amtprecision");
        if (dayPayedAmt.add(amount).compareTo(dailylimit) > 0)
            return ValidatorResultInfo.makeErrorResult(String.format(ResManager.loadKDString("付款失败，本次付款金额（%1$s）+日累计付款金额（%2$s） 大于 日限额（%3$s）",
                    "AcctOverDraftCommValidatorImpl_1", "tmc-fca-common", new Object[0]),
                    AmtUtil.getFormatAmt(amount, currencySign, amtprecision),
                    AmtUtil.getFormatAmt(dayPayedAmt, currencySign, amtprecision),
                    AmtUtil.getFormatAmt(dailylimit, currencySign, amtprecision)));

        return ValidatorResultInfo.makeSuccResult();
    }

    /**
     * Works like the daily check, but the window runs from the first day of the current month to
     * now and the total is compared with monthlylimit. ispaylimit is tested before isControl here,
     * which changes no outcome because each failed test returns success.
     */
    private ValidatorResultInfo quotaOnMonthValidator_(DynamicObject bankAcct, DynamicObject currency, DynamicObject bankStratg, BigDecimal amount, String action) {
        if (bankStratg == null)
            return ValidatorResultInfo.makeSuccResult();
        if (!isPayLimit(bankStratg))
            return ValidatorResultInfo.makeSuccResult();

        Boolean isControl = isControl(bankStratg, action);
        if (!isControl)
            return ValidatorResultInfo.makeSuccResult();

        BigDecimal monthlylimit = bankStratg.getBigDecimal("monthlylimit");
        if (BigDecimal.ZERO.compareTo(monthlylimit) == 0)
            return ValidatorResultInfo.makeSuccResult();

        String currencySign = currency.getString("sign");

        Date startTime = DateUtils.parseDate(DateUtils.getFirstDayOfMonth());
        Date endTime = new Date();

        // 付款单 月累计付款金额
        BigDecimal paybillAmt = AmtCalcHelper.getPayBillPayAmt((Long)bankAcct.getPkValue(), (Long)currency.getPkValue(), startTime, endTime);
        // 代网银付款单 月累计付款金额
        BigDecimal agentPaybillAmt = CasBusinessHelper.getAgentPayBillPayAmt((Long)bankAcct.getPkValue(), (Long)currency.getPkValue(), startTime, endTime);

        BigDecimal monthPayedAmt = paybillAmt.add(agentPaybillAmt);

        int amtprecision = currency.getInt("amtprecision");
        if (monthPayedAmt.add(amount).compareTo(monthlylimit) > 0)
            return ValidatorResultInfo.makeErrorResult(String.format(ResManager.loadKDString("付款失败，本次付款金额（%1$s）+月累计付款金额（%2$s） 大于 月限额（%3$s）",
                    "AcctOverDraftCommValidatorImpl_2", "tmc-fca-common", new Object[0]),
                    AmtUtil.getFormatAmt(amount, currencySign, amtprecision),
                    AmtUtil.getFormatAmt(monthPayedAmt, currencySign, amtprecision),
                    AmtUtil.getFormatAmt(monthlylimit, currencySign, amtprecision)));

        return ValidatorResultInfo.makeSuccResult();
    }


    /**
     * Gives FALSE for a missing or disabled strategy. Because the flag read depends on the action,
     * a strategy can control payments but not submissions, or the reverse. Only the strings "1" or
     * "true" count as on.
     */
    private Boolean isControl(DynamicObject bankStratg, String action) {
        if (bankStratg == null)
            return Boolean.FALSE;

        Boolean enable = bankStratg.getBoolean("enable");
        if (!enable)
            return Boolean.FALSE;

        String isControl = null;
        if (isPayAction(action))
            isControl = bankStratg.getString("ispay");
        else
            isControl = bankStratg.getString("issubmit");

        if (!"1".equals(isControl) && !"true".equals(isControl))
            return Boolean.FALSE;

        return Boolean.TRUE;
    }

    /**
     * Uses the same string test as isControl, applied to ispaylimit. The available-balance check
     * does not call this, so balance control still applies when quota limits are off.
     */
    private boolean isPayLimit(DynamicObject bankStratg) {
        if (bankStratg == null)
            return false;
        String isPayLimit = bankStratg.getString("ispaylimit");
        if (!"1".equals(isPayLimit) && !"true".equals(isPayLimit))
            return false;

        return true;
    }
}
