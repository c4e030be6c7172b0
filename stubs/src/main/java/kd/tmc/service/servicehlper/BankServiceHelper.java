// Stand-in for the host platform (bank service): an account's current bank balance in a currency, from the
// newest stored bei_bankbalance record by bizdate; null when there is none.
package kd.tmc.service.servicehlper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BankServiceHelper {

    public static BigDecimal getCurBalance(Long acctId, Long currencyId) {
        DynamicObject[] balances = BusinessDataServiceHelper.load("bei_bankbalance", "amount",
                new QFilter[]{new QFilter("accountbank", "=", acctId), new QFilter("currency", "=", currencyId)},
                "bizdate desc", 1);
        return balances.length == 0 ? null : balances[0].getBigDecimal("amount");
    }
}
