/*
 * Runs the console on example/transupbill.txt and checks the up-transfer bill it leaves in
 * storage. The test expects exactly one bill for the queried group id, at audited status, with the
 * given parent account, amount, first-row sub-account, reference amount and initial pay status.
 */
package kd.tmc.fca.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.standin.Console;

public class ExampleStartTest {

    @Test
    public void theExampleFillsSavesSubmitsAndAuditsAnUpBill() throws Exception {
        Console.main(new String[]{"example/transupbill.txt"});

        DynamicObject[] bills = BusinessDataServiceHelper.load("fca_transupbill", "id",
                new QFilter("acctgrpid", "=", 51L).toArray());
        assertEquals(1, bills.length);
        DynamicObject bill = bills[0];
        assertEquals("C", bill.getString("billstatus"));
        assertEquals(11L, bill.getLong("accountbank.id"));
        assertEquals(0, new BigDecimal("3000").compareTo(bill.getBigDecimal("amount")));
        DynamicObject row = bill.getDynamicObjectCollection("entrys").get(0);
        assertEquals(12L, row.getLong("subacct.id"));
        assertEquals(0, new BigDecimal("5000").compareTo(row.getBigDecimal("referamt")));
        assertEquals("init", row.getString("paystatus"));
    }
}
