/*
 * Pushes a paid transfer up bill to cashier pay bills with pushcas, and an inner-account up bill
 * to cashier receipts with pushinnercas, driving each through console lines and then reading the
 * stored targets back. User, data file and the inner-account parameter are set once for the class,
 * so both tests share the loaded records. The first test also checks the business-flow links both
 * ways, and that pushcas refuses an unpaid bill and a bill already pushed.
 */
package kd.tmc.fca.servicehelper.botp;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

// Transfer bills pushed to the cashier by their pushcas / pushinnercas operations, as the console runs them; ids 77xx.
public class PushToCashierTest {

    /**
     * Finds the target bills of one transfer bill by sourcebillid, loading only id and sorting by
     * actpayamt, so index 0 is always the smaller amount and the loop below can predict each row.
     */
    private static DynamicObject[] casBills(String entity, long transBillId) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("sourcebillid", "=", transBillId).toArray(), "actpayamt");
    }

    @BeforeAll
    public static void data() throws Exception {
        // Runs once before all tests, so later tests see the pushes earlier ones stored;
        // isshowinternalaccount on org 7702 must be true for the inner-account fields to be
        // filled.
        run("user 1 7701", "data servicehelper/src/test/resources/botp/data.json", "param am 7702 isshowinternalaccount true");
    }

    @Test
    public void aPaidUpBillBecomesOnePayBillPerEntryLinkedAndWrittenBack() throws Exception {
        // One pay bill is made per entry of the up bill, giving two targets here.
        run("open fca_transupbill 7741", "op pushcas");

        DynamicObject[] pays = casBills("cas_paybill", 7741L);
        assertEquals(2, pays.length);
        for (int i = 0; i < 2; i++) {
            assertEquals("C", pays[i].getString("billstatus"));
            assertEquals("TS", pays[i].getString("bankpaystatus"));
            assertEquals(7723L, pays[i].getLong("inneraccount.id"));
            assertEquals(7722L, pays[i].getLong("payeracctbank.id"));
            assertTrue(pays[i].getString("billno").startsWith("CAS_PAYBILL"));
            // The sort makes amounts rise with i: i=0 gives 1000 and source number 7742, i=1 gives
            // 2000 and 7743.
            assertEquals(1000 * (i + 1), pays[i].getBigDecimal("actpayamt").intValue());
            assertEquals(String.valueOf(7742 + i), pays[i].getString("sourcebillnumber"));
        }
        HashSet<Long> ids = new HashSet<>(Arrays.asList(pays[0].getLong("id"), pays[1].getLong("id")));
        assertEquals(Collections.singletonMap("cas_paybill", ids), BFTrackerServiceHelper.findTargetBills("fca_transupbill", new Long[]{7741L}));
        assertEquals(Collections.singletonMap("fca_transupbill", new HashSet<>(Arrays.asList(7741L))),
                BFTrackerServiceHelper.findSourceBills("cas_paybill", new Long[]{pays[0].getLong("id")}));

        // Bill 7751 is not in paid status, so pushcas only answers with the not-paid message and
        // stores nothing.
        assertTrue(run("open fca_transupbill 7751", "op pushcas").contains("划拨单非已付款状态。"));
        assertEquals(0, casBills("cas_paybill", 7751L).length);

        // The pay bills are saved again, and the up bill is then reloaded to see the flag on each
        // entry.
        OperationServiceHelper.executeOperate("save", "cas_paybill", pays, OperateOption.create());
        DynamicObject up = BusinessDataServiceHelper.loadSingle(7741L, "fca_transupbill");
        up.getDynamicObjectCollection("entrys").forEach(row -> assertEquals("1", row.getString("iscashbill")));
        // A second pushcas on the same bill is refused with the already-generated message, so the
        // count stays at two.
        assertTrue(run("open fca_transupbill 7741", "op pushcas").contains("划拨单已生成付款回单。"));
        assertEquals(2, casBills("cas_paybill", 7741L).length);
    }

    @Test
    public void anInnerAccountUpBillBecomesReceiptsOnTheInnerAccountPerEntry() throws Exception {
        run("open fca_transupbill 7761", "op pushinnercas");

        // Sorted by actrecamt so each index matches its source entry, as the e_sourcebillentryid
        // check below relies on.
        DynamicObject[] recs = BusinessDataServiceHelper.load("cas_recbill", "id", new QFilter("sourcebillid", "=", 7761L).toArray(), "actrecamt");
        assertEquals(2, recs.length);
        for (int i = 0; i < 2; i++) {
            assertEquals("C", recs[i].getString("billstatus"));
            assertEquals(7723L, recs[i].getLong("accountbank.id"));
            assertEquals(7712L, recs[i].getLong("payeebank.id"));
            // Each receipt's single entry points back to its own source entry: i=0 gives 7762, i=1
            // gives 7763.
            assertEquals(7762L + i, recs[i].getDynamicObjectCollection("entry").get(0).getLong("e_sourcebillentryid"));
        }
        assertEquals(2, BFTrackerServiceHelper.findTargetBills("fca_transupbill", new Long[]{7761L}).get("cas_recbill").size());
    }
}
