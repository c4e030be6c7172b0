package kd.tmc.fca.common.helper;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Records in the stand-in store for the tests: orgs, a currency, accounts with their strategy,
 * balances.
 */
public class FcaTestData {

    private static int seq;

    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static DynamicObject currency() {
        return save("bd_currency", "number", "CNY", "name", "CNY", "sign", "¥", "amtprecision", 2);
    }

    public static DynamicObject org(String name) {
        return save("bos_org", "number", name, "name", name);
    }

    /** An account with its own overdraft strategy, in the given currency. */
    public static DynamicObject account(DynamicObject company, DynamicObject currency, boolean bankInterface, Object... strategyValues) {
        DynamicObject strategy = null;
        if (strategyValues.length > 0) {
            Object[] values = new Object[strategyValues.length + 4];
            values[0] = "currency";
            values[1] = currency;
            values[2] = "enable";
            values[3] = true;
            System.arraycopy(strategyValues, 0, values, 4, strategyValues.length);
            strategy = save("am_strategy", values);
        }
        String number = "6222" + (++seq);
        DynamicObject acct = save("bd_accountbanks", "number", number, "bankaccountnumber", number, "name", number,
                "company", company, "strategy", strategy, "issetbankinterface", bankInterface);
        acct.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        SaveServiceHelper.save(new DynamicObject[]{acct});
        return BusinessDataServiceHelper.loadSingle(acct.getPkValue(), "bd_accountbanks");
    }

    /** The bank's balance for an account with a bank interface. */
    public static void bankBalance(DynamicObject acct, DynamicObject currency, String amount) {
        save("bei_bankbalance", "accountbank", acct, "currency", currency, "amount", new BigDecimal(amount), "bizdate", new Date());
    }

    /** A cashier journal line, whose sum is the book balance of an account without a bank interface. */
    public static void journal(DynamicObject acct, DynamicObject currency, String debit) {
        save("cas_bankjournal", "accountbank", acct, "currency", currency, "debitamount", new BigDecimal(debit), "bookdate", new Date(System.currentTimeMillis() - 86400000L));
    }
}
