package kd.tmc.fca.servicehelper.cas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Console;

// An up bill paid by hand books its journal with the cashier (the head account's book balance rises); cancelling the
// payment cancels the journal (the balance falls back).
public class BookJournalTest {

    private static BigDecimal balance() {
        return (BigDecimal) DispatchServiceHelper.invokeBizService("fi", "cas", "accountAmountService", "getAmountByAccount",
                9431L, 9411L, new Date());
    }

    @Test
    public void payBooksTheJournalAndCancelPayCancelsIt() {
        for (String l : new String[]{"user 9405 9401", "data servicehelper/src/test/resources/cas/data.json",
                "open fca_transupbill", "set subacct CAS-S1 0", "set transamt 3000 0", "set paychanel online 0",
                "op save", "op submit", "op audit", "op barpayconfirm"}) {
            Console.run(l);
        }
        DynamicObject bill = BusinessDataServiceHelper.load("fca_transupbill", "id", new QFilter("acctgrpid", "=", 9461L).toArray())[0];
        QFilter[] journals = {new QFilter("sourcebilltype", "=", "fca_transupbill"), new QFilter("sourcebillid", "=", bill.getLong("id"))};
        assertEquals(1, QueryServiceHelper.query("cas_bankjournal", "id", journals).size());
        assertEquals(0, new BigDecimal("3000").compareTo(balance()));

        // the cashier's receipt of the payment exists (what pushcas marks), so the payment may be cancelled
        bill.getDynamicObjectCollection("entrys").get(0).set("iscashbill", "1");
        SaveServiceHelper.save(new DynamicObject[]{bill});
        Console.run("op paycancel");
        assertEquals(0, QueryServiceHelper.query("cas_bankjournal", "id", journals).size());
        assertEquals(0, BigDecimal.ZERO.compareTo(balance()));
    }
}
