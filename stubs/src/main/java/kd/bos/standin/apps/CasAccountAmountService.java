// Stand-in for the cashier application (fi/cas accountAmountService): an account's book balance in a currency,
// summed from the stored cas_bankjournal records booked up to the given date.
package kd.bos.standin.apps;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class CasAccountAmountService {

    public BigDecimal getAmountByAccount(Long acctId, Long currencyId, Date date) {
        QFilter[] filters = {new QFilter("accountbank", "=", acctId), new QFilter("currency", "=", currencyId),
                new QFilter("bookdate", "<=", date)};
        BigDecimal amount = BigDecimal.ZERO;
        for (DynamicObject journal : QueryServiceHelper.query("cas_bankjournal", "debitamount,creditamount", filters)) {
            amount = amount.add(journal.getBigDecimal("debitamount")).subtract(journal.getBigDecimal("creditamount"));
        }
        return amount;
    }
}
