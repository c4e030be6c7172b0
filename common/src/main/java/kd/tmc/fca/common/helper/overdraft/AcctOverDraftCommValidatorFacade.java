/*
 * Declares the overdraft checks for an account and currency: available balance, and the single,
 * daily and monthly quotas. One combined call returns a ValidatorResult, and each single check
 * returns one ValidatorResultInfo.
 */
package kd.tmc.fca.common.helper.overdraft;

import java.math.BigDecimal;

/**
 * 账户透支检查：可用余额与单笔、日、月限额。action 为 "P"（付款）或 "C"（提交）。
 */
public interface AcctOverDraftCommValidatorFacade {

    ValidatorResult availableBalanceAndQuotaValidator(Long acctId, Long currencyId, BigDecimal amount, String action);

    ValidatorResultInfo availableBalanceValidator(Long acctId, Long currencyId, BigDecimal amount, String action);

    ValidatorResultInfo quotaOnSingleValidator(Long acctId, Long currencyId, BigDecimal amount, String action);

    ValidatorResultInfo quotaOnDayValidator(Long acctId, Long currencyId, BigDecimal amount, String action);

    ValidatorResultInfo quotaOnMonthValidator(Long acctId, Long currencyId, BigDecimal amount, String action);

    default boolean isPayAction(String action) {
        // Only the exact "P" code counts as payment; null or any other code, including "C", does
        // not.
        return "P".equals(action);
    }
}
