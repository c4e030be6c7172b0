package kd.tmc.fca.servicehelper.transpay;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

// Paying, cancelling and discarding transfer bills, manual booking, the pay-channel change bill, voucher numbers and the
// services other applications call, played on the console; ids 52xx-53xx; vouchers are checked when cs105 is "0".
public class TransBillPayJobsTest {

    private static DynamicObject bill(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "fca_transupbill");
    }

    private static String ischeck(long voucherId) {
        return BusinessDataServiceHelper.loadSingle(voucherId, "gl_voucher").getString("ischeck");
    }

    private static int count(String entity, long sourceBillId) {
        return QueryServiceHelper.query(entity, "id", new QFilter("sourcebillid", "=", sourceBillId).toArray()).size();
    }

    @BeforeAll
    public static void data() throws Exception {
        run("user 5205 5201", "data servicehelper/src/test/resources/transpay/data.json", "param d2bb1733000000ac 08 5201 cs105 0");
    }

    // the pay date dialog, then barpayconfirm on two audited bills; 5281's vouchers are shared with the paid 5285
    @Test
    public void listConfirmsPaymentBooksJournalsAndChecksVouchers() throws Exception {
        String pay = "click barpayconfirm, set paydate 2026-12-03, click btnok";
        assertTrue(run(("list fca_transupbill, select 5275, " + pay).split(", ")).contains("单据状态不是已审核，无法付款。"));
        assertTrue(run(("select 5271 5281, " + pay).split(", ")).contains("operation barpayconfirm done: 5271 UP-5271 5281 UP-5281"));
        for (long id : new long[]{5271, 5281}) {
            assertEquals("D", bill(id).getString("billstatus"));
            bill(id).getDynamicObjectCollection("entrys").forEach(e -> assertEquals("paysuccess", e.getString("paystatus")));
        }
        assertEquals("2026-12-03", String.format("%tF", bill(5271).getDynamicObjectCollection("entrys").get(1).getDate("paydate")));
        assertEquals(2, count("cas_bankjournal", 5271));
        assertEquals(1, count("cas_bankjournal", 5281));
        for (long v : new long[]{5301, 5302, 5303}) {
            assertEquals("c", ischeck(v));
        }
    }

    // no cancel before the cashier has received its pay bills; then the list warns of the voucher, the entries go back
    // to initial and the voucher is unchecked
    @Test
    public void listCancelsPaymentAfterTheVoucherWarning() throws Exception {
        assertTrue(run("list fca_transupbill", "select 5255", "click paycancel", "confirm yes").contains("子账户银行账号付款回单未生成"));
        run("op pushcas", "list cas_paybill");
        for (DynamicObject p : BusinessDataServiceHelper.load("cas_paybill", "id", new QFilter("sourcebillid", "=", 5255L).toArray())) {
            run("select " + p.getPkValue(), "op save");
        }
        assertTrue(run("list fca_transupbill", "select 5255", "click paycancel").contains("confirm: (UP-5255)单据已经生成凭证"));
        assertTrue(run("confirm yes").contains("operation paycancel done: 5255"));
        assertEquals("C", bill(5255).getString("billstatus"));
        bill(5255).getDynamicObjectCollection("entrys").forEach(e -> assertEquals("init0", e.getString("paystatus") + e.getString("iscashbill")));
        assertEquals("", ischeck(5304));
    }

    // the cancel is refused when a transaction detail of any of the bill's pay bills is downloaded to a bank statement
    @Test
    public void cancelPaymentChecksTheDetailsOfEveryPayBill() throws Exception {
        run("list fca_transupbill", "select 5355", "op pushcas");
        DynamicObject[] pays = BusinessDataServiceHelper.load("cas_paybill", "id,billno", new QFilter("sourcebillid", "=", 5355L).toArray(), "id");
        run("list cas_paybill", "select " + pays[0].getPkValue() + " " + pays[1].getPkValue(), "op save");
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("bei_transdetail");
        detail.set("recedbillnumber", pays[1].getString("billno"));
        detail.set("isdowntobankstate", true);
        detail.set("sourcebillid", 5355L);
        SaveServiceHelper.save(new DynamicObject[]{detail});
        assertTrue(run("list fca_transupbill", "select 5355", "click paycancel", "confirm yes").contains("付款单交易明细已下载对账单"));
        assertEquals("D", bill(5355).getString("billstatus"));
    }

    // the paid row cannot be discarded; discarding the failed row leaves only paid rows: the bill is paid
    @Test
    public void discardingTheFailedRowWithAReasonPaysTheBill() throws Exception {
        String s = run("open fca_transupbill 5241", "select entrys 0", "click bardiscarddetail");
        assertTrue(s.contains("您选择的第1条划拨付款状态不为交易失败或空,不能作废明细。"), s);
        s = run("select entrys 1", "click bardiscarddetail", "set reason Wrong account", "click btnok");
        assertTrue(s.contains("operation discarddetail done: 5241"), s);
        DynamicObject row = bill(5241).getDynamicObjectCollection("entrys").get(1);
        assertEquals("discard Wrong account 5205", row.getString("state") + " " + row.getString("discard_reason") + " " + row.getLong("discard_user.id"));
        assertEquals("D", bill(5241).getString("billstatus"));
    }

    @Test
    public void manualBookBooksPaidBillsAndNamesTheOthers() throws Exception {
        assertTrue(run("list fca_transupbill", "select 5285 5275", "op manualbook").contains("UP-5275:单据为付款或者交易未成功，不能手动登账;"));
        assertEquals(1, count("cas_bankjournal", 5285));
        assertEquals(0, count("cas_bankjournal", 5275));
    }

    // the change bill opened from the bill is filled from it; its source must be audited; while it is under way the bill cannot be paid;
    // its audit moves the rows to the new channel and ends the change
    @Test
    public void changePayChannelBillMovesTheRowsToTheNewChannel() throws Exception {
        String s = run("open fca_transupbill 5245", "click barchangepaytype2");
        assertTrue(s.contains("[fca_transchgbill] form opens, ADDNEW, MainNewTabPage, params {sourceId=5245, sourceType=fca_transupbill}"), s);
        assertTrue(s.contains("fields: billstatus=A, sourcebillid=5245, sourcebilltype=fca_transupbill, company=#5201 PAY-HQ Pay head, prevpaychan=online")
                && s.contains("entrys[1]: sourceentryid=5247"), s);
        assertTrue(run("set paychan bei", "set sourcebillid 5275", "op submit").contains("单据状态不是已审核，无法变更支付渠道。"));
        assertTrue(run("set sourcebillid 5245", "op submit").contains("remark=Pay head上划单|网银|新支付渠道： 银企直联"));
        assertTrue(bill(5245).getBoolean("ischangepaych"));
        assertTrue(run("list fca_transupbill", "select 5245", "click barpayconfirm", "set paydate 2026-12-03", "click btnok").contains("单据正在变更支付渠道，无法付款。"));
        run("open fca_transchgbill " + QueryServiceHelper.queryOne("fca_transchgbill", "id", new QFilter("sourcebillid", "=", 5245L).toArray()).get("id"),
                "op audit");
        bill(5245).getDynamicObjectCollection("entrys").forEach(e -> assertEquals("bei normal", e.getString("paychanel") + " " + e.getString("state")));
        assertEquals(false, bill(5245).getBoolean("ischangepaych"));
        // submitted together, each change bill is checked
        s = run("list fca_transchgbill", "select 5371 5373", "op submit");
        assertTrue(s.contains("failed: 单据状态不是已审核，无法变更支付渠道。\n单据正在变更支付渠道，无法变更支付渠道。"), s);
    }

    @Test
    public void listShowsVoucherNumbersAndKeepsThemOnTheBills() throws Exception {
        String s = run("list fca_transupbill");
        assertTrue(s.contains("id=5265, billno=UP-5265, billstatus=D, company.name=Pay head, currency.number=PAYC, amount=450, vouchernum=VOU-5305"), s);
        assertEquals("VOU-5305 true", bill(5265).getString("vouchernum") + " " + bill(5265).getBoolean("isvoucher"));
        assertTrue(s.matches("(?s).*id=5281, billno=UP-5281, [^\n]*vouchernum=VOU-5302,VOU-5303, .*"), s);
        assertEquals(false, bill(5245).getBoolean("isvoucher"));
    }

    // the distributed-transaction services by their ServiceFactory names; 5321's vouchers wait for 5325, not yet paid
    @Test
    public void servicesOfOtherApplicationsBookCheckAndCancel() throws Exception {
        String tx = "kd.tmc.fca.common.model.TxServiceParam {\"params\": ";
        run("call bookTxService execute " + tx + "[5265, \"fca_transupbill\", false, true]}");
        assertEquals(1, count("cas_bankjournal", 5265));
        run("call transBillPayTxService execute kd.tmc.fca.opplugin.transbill.TransBillPayParam {\"formType\": \"fca_transupbill\", \"idList\": [5265, 5321, 5275]}");
        assertEquals("c null null", ischeck(5305) + " " + ischeck(5331) + " " + ischeck(5332));
        run("open fca_transupbill 5265", "op pushcas");
        assertEquals(1, count("cas_paybill", 5265));
        run("call transBillCancelPayTxService execute " + tx + "[[5265], [\"5266\"], \"fca_transupbill\"]}");
        assertEquals(0, count("cas_paybill", 5265));
        run("call bookTxService execute " + tx + "[5265, \"fca_transupbill\", true, false]}");
        assertEquals(0, count("cas_bankjournal", 5265));
    }
}
