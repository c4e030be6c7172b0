/*
 * Pushes transfer up and down bills to cashier receipts or pay bills, internal-finance bills and
 * inner-account bills, then cancels them, all through console operations. Each push is checked by
 * the targets stored against the source bill, and by the three per-entry flags it writes back.
 * Cancels are checked for their order rules: a cancel done before paycancel leaves the targets in
 * place. Further tests cover the refusals: a bill that is not eligible, an entry without an inner
 * account, a bill with no number, and a bill whose number is locked.
 */
package kd.tmc.fca.servicehelper.push;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.helper.MutexServiceHelper;

// Transfer bills pushed to and cancelled from the cashier, internal finance and inner accounts by their operations, as
// the console runs them, on src/test/resources/push/data.json (ids 91xx; the push flags come from their default).
public class PushCancelTest {

    /**
     * Loads the bills of one target type by sourcebillid, sorted by id, so an index means the same
     * row on every run.
     */
    private static DynamicObject[] targets(String entity, long billId) {
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("sourcebillid", "=", billId).toArray(), "id");
    }

    /**
     * Writes three characters per entry (iscashbill, isifmbill, isinneracccashbill) and separates
     * the rows by spaces; "100 100" means two entries with only the cashier flag set.
     */
    private static String flags(String entity, long billId) {
        StringBuilder s = new StringBuilder();
        for (DynamicObject row : BusinessDataServiceHelper.loadSingle(billId, entity).getDynamicObjectCollection("entrys")) {
            s.append(row.getString("iscashbill")).append(row.getString("isifmbill")).append(row.getString("isinneracccashbill")).append(' ');
        }
        return s.toString().trim();
    }

    @BeforeAll
    public static void data() throws Exception {
        // Runs once for the whole class, so each test must use its own source bills to stay
        // independent of the others.
        run("user 1 9101", "data servicehelper/src/test/resources/push/data.json", "param am 9102 isshowinternalaccount true");
    }

    @Test
    public void aDownBillPushedToCashierReceiptsIsWrittenBackAndCancelledOnlyAfterItsPaymentIsCancelled() throws Exception {
        run("open fca_transdownbill 9156", "op pushcas");
        DynamicObject[] recs = targets("cas_recbill", 9156L);
        assertEquals(2, recs.length);
        assertEquals(9121L, recs[0].getLong("payeracctbank.id"));
        assertEquals("700", recs[0].getBigDecimal("actrecamt").toPlainString());
        assertEquals("9157", recs[0].getString("sourcebillnumber"));
        assertEquals("100 100", flags("fca_transdownbill", 9156L));
        // The bill is still open, so pushing it again returns the already-generated message and no
        // new receipts.
        assertTrue(run("op pushcas").contains("划拨单已生成付款回单。"));

        // cancelcas before paycancel deletes nothing; both receipts remain until the payment is
        // cancelled.
        run("op cancelcas");
        assertEquals(2, targets("cas_recbill", 9156L).length);
        run("op paycancel", "op cancelcas");
        assertEquals(0, targets("cas_recbill", 9156L).length);
        // Cancelling clears the cashier flag on both entries again.
        assertEquals("000 000", flags("fca_transdownbill", 9156L));
    }

    @Test
    public void anInnerAccountUpBillPushedToInternalFinanceReceiptsIsCancelledByItsOwnOperation() throws Exception {
        // Bill 9144 fails the sub-account inner-account check or the push-to-internal-finance
        // check, so pushifm stores nothing for it.
        assertTrue(run("open fca_transupbill 9144", "op pushifm").contains("子账户内部账号为空或者是否下推内部金融为否。"));
        assertEquals(0, targets("ifm_rectransbill", 9144L).length);

        run("open fca_transupbill 9141", "op pushifm");
        DynamicObject[] recs = targets("ifm_rectransbill", 9141L);
        assertEquals(2, recs.length);
        assertEquals(9122L, recs[1].getLong("payeracctbank.id"));
        assertEquals(9123L, recs[1].getLong("payeeaccountbank.id"));
        assertEquals(9112L, recs[1].getLong("payeebank.id"));
        assertEquals("C", recs[1].getString("billstatus"));
        assertEquals(9143L, recs[1].getLong("sourcebillentryid"));
        // Only the internal-finance flag is set, once per entry.
        assertEquals("010 010", flags("fca_transupbill", 9141L));
        assertTrue(run("op pushifm").contains("划拨单已生成内部结算。"));

        // cancelifm runs after paycancel and removes only the internal-finance receipts; the two
        // cashier pay bills from pushcas remain.
        run("op pushcas", "op pushinnercas", "op paycancel", "op cancelifm");
        assertEquals(0, targets("ifm_rectransbill", 9141L).length);
        assertEquals(2, targets("cas_paybill", 9141L).length);
    }

    @Test
    public void innerAccountReceiptsArePushedBillByBillAndAnEntryWithoutInnerAccountStopsOnlyItsBill() throws Exception {
        // With two bills selected, each bill is pushed on its own: 9146 fails and its number
        // prefixes the error, while 9171 shows no error line and is pushed.
        String out = run("list fca_transupbill", "select 9171 9146", "op pushinnercas");
        assertTrue(out.contains("UP9146:kd.bos.exception.KDBizException: 划拨明显子账户没有关联内部账户不能下推"));
        assertFalse(out.contains("UP9171:"));
        assertEquals(0, targets("cas_recbill", 9146L).length);
        DynamicObject[] recs = targets("cas_recbill", 9171L);
        assertEquals(1, recs.length);
        assertEquals(9123L, recs[0].getLong("accountbank.id"));
        // A single entry with only the inner-account flag set.
        assertEquals("001", flags("fca_transupbill", 9171L));

        // cancelinnercas removes the inner-account receipt but leaves the internal-finance bill
        // pushed just before.
        run("open fca_transupbill 9171", "op pushcas", "op pushifm", "op paycancel", "op cancelinnercas");
        assertEquals(0, targets("cas_recbill", 9171L).length);
        assertEquals(1, targets("ifm_rectransbill", 9171L).length);
    }

    @Test
    public void anInnerAccountDownBillBecomesInternalPaymentsAndInnerAccountPayBills() throws Exception {
        // A down bill goes both ways here: pushifm makes internal transfer-handle bills and
        // pushinnercas makes cashier pay bills, one per entry.
        run("open fca_transdownbill 9151", "op pushifm", "op pushinnercas");
        DynamicObject[] handles = targets("ifm_transhandlebill", 9151L);
        assertEquals(2, handles.length);
        assertEquals(9123L, handles[0].getLong("payeracctbank.id"));
        assertEquals(9112L, handles[0].getLong("payerbank.id"));
        assertEquals("bd_accountbanks", handles[0].getString("payeeaccformid"));
        DynamicObject[] pays = targets("cas_paybill", 9151L);
        assertEquals(2, pays.length);
        assertEquals("TS", pays[1].getString("bankpaystatus"));
        assertEquals(9123L, pays[1].getLong("payeracctbank.id"));
        assertEquals(9153L, pays[1].getDynamicObjectCollection("entry").get(0).getLong("e_sourcebillentryid"));
        // Both the internal-finance and the inner-account flags are set on each entry.
        assertEquals("011 011", flags("fca_transdownbill", 9151L));
    }

    // an inner account that no bank account record refers to leaves the converted accounts as they are
    @Test
    public void anInnerAccountWithoutItsBankAccountRecordKeepsTheConvertedAccounts() throws Exception {
        // Bills 9195 and 9197 point to an inner account that no bank-account record refers to, so
        // all three targets keep account 9125.
        run("open fca_transupbill 9195", "op pushcas", "op pushinnercas", "open fca_transdownbill 9197", "op pushcas");
        assertEquals(9125L, targets("cas_paybill", 9195L)[0].getLong("payeracctbank.id"));
        assertEquals(9125L, targets("cas_recbill", 9195L)[0].getLong("accountbank.id"));
        assertEquals(9125L, targets("cas_recbill", 9197L)[0].getLong("accountbank.id"));
    }

    // a bill without a number can be neither locked nor pushed, cancelled or booked: each operation says it failed
    @Test
    public void eachPushCancelAndBookingOfABillWithoutNumberFails() throws Exception {
        // Bill 9191 has no number; each operation below is run on it in turn.
        run("list fca_transupbill", "select 9191");
        for (String op : new String[]{"pushcas", "pushinnercas", "pushifm", "cancelcas", "cancelifm", "cancelinnercas", "manualbook"}) {
            String out = run("op " + op);
            // Each operation reports a failure caused by a NullPointerException, and the assertion
            // prints the console output if the check fails.
            assertTrue(out.contains("operation " + op + " failed: java.lang.NullPointerException"), out);
        }
        assertEquals(0, targets("cas_paybill", 9191L).length);
    }

    @Test
    public void aPushWaitsForItsBillNumberLockExceptOnTheBankInterfaceChannel() throws Exception {
        // Both bill numbers are locked under the same group and key that pushcas takes, before the
        // pushes run.
        MutexServiceHelper.request("UP9181", "tmc-fca-business", "pushCas");
        MutexServiceHelper.request("UP9184", "tmc-fca-business", "pushCas");
        try {
            assertTrue(run("open fca_transupbill 9181", "op pushcas").contains("单据 [\"UP9181\"] 已被锁定，请稍后再试"));
            assertEquals(0, targets("cas_paybill", 9181L).length);
            // 9184 is pushed even though its number is locked; the test name ties this to the
            // bank-interface channel in its data.
            run("open fca_transupbill 9184", "op pushcas");
            assertEquals(1, targets("cas_paybill", 9184L).length);
        } finally {
            MutexServiceHelper.release("UP9181", "tmc-fca-business", "pushCas");
            MutexServiceHelper.release("UP9184", "tmc-fca-business", "pushCas");
        }
        // Once the lock is released, the same push on 9181 succeeds.
        run("open fca_transupbill 9181", "op pushcas");
        assertEquals(1, targets("cas_paybill", 9181L).length);
    }
}
