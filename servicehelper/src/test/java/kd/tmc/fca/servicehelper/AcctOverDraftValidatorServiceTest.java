/*
 * Checks the overdraft validator service, fetched by name from ServiceFactory, on one account
 * whose strategy controls payments, not submits, with a single limit of 5000 and a daily limit of
 * 10000. A bank balance of 100000 keeps the balance check out of the way. A payment of 8000
 * already made uses up part of the daily limit, so each amount tested fails at most one limit.
 */
package kd.tmc.fca.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.helper.overdraft.AcctOverDraftCommValidatorFacade;
import kd.tmc.fca.common.helper.overdraft.ValidatorResult;

public class AcctOverDraftValidatorServiceTest {

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    @Test
    public void payIsCheckedAgainstBalanceAndSingleAndDailyLimits() {
        AcctOverDraftCommValidatorFacade validator = (AcctOverDraftCommValidatorFacade) ServiceFactory.getService("acctOverDraftDomainValidator");
        DynamicObject currency = save("bd_currency", "number", "CNY", "sign", "¥", "amtprecision", 2);
        DynamicObject strategy = save("am_strategy", "currency", currency, "enable", true, "ispay", true, "issubmit", false,
                "ispaylimit", true, "singlelimit", new BigDecimal("5000"), "dailylimit", new BigDecimal("10000"));
        DynamicObject acct = save("bd_accountbanks", "bankaccountnumber", "6222001", "strategy", strategy, "issetbankinterface", true);
        save("bei_bankbalance", "accountbank", acct, "currency", currency, "amount", new BigDecimal("100000"), "bizdate", new Date());
        // Already paid, and dated one second ago so it is not in the future and counts toward the
        // daily total.
        save("cas_paybill", "payeracctbank", acct, "currency", currency, "billstatus", BillStatusEnum.PAYED.getValue(),
                "paydate", new Date(System.currentTimeMillis() - 1000), "actpayamt", new BigDecimal("8000"));
        Long acctId = (Long) acct.getPkValue();
        Long currencyId = (Long) currency.getPkValue();

        // 1500 is below 5000, and 8000 + 1500 = 9500 stays within 10000.
        assertTrue(validator.availableBalanceAndQuotaValidator(acctId, currencyId, new BigDecimal("1500"), "P").getErrorResults().isEmpty());
        // 5000.01 breaks the single limit; the message shows the amount with grouping and two
        // decimals.
        ValidatorResult single = validator.availableBalanceAndQuotaValidator(acctId, currencyId, new BigDecimal("5000.01"), "P");
        assertTrue(single.getErrorResults().get(0).getInfo().contains("5,000.01"), single.getErrorResults().get(0).getInfo());
        // 2500 passes the single limit, but 8000 + 2500 = 10500 exceeds 10000; the one error cites
        // the 8000 already paid.
        ValidatorResult daily = validator.availableBalanceAndQuotaValidator(acctId, currencyId, new BigDecimal("2500"), "P");
        assertEquals(1, daily.getErrorResults().size());
        assertTrue(daily.getErrorResults().get(0).getInfo().contains("8,000.00"), daily.getErrorResults().get(0).getInfo());
        // submit is not controlled by this strategy
        assertTrue(validator.availableBalanceAndQuotaValidator(acctId, currencyId, new BigDecimal("99999"), "C").getErrorResults().isEmpty());
    }
}
