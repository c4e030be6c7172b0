/*
 * Runs transfer up and down bills through the bank-interface bills (bei_banktransupbill,
 * bei_banktransdownbill) by console scripts, direct operations and the fca PayRpcApiService.
 * Before each test the bank bills whose source bill id lies in [6200, 6300) are deleted and the
 * data is reloaded as user 6205. Counts from `bankBills` therefore start at zero in every test.
 * Assertions reload stored objects instead of reading forms. `statuses` renders a bill as its
 * billstatus followed by "state/paystatus" for each entry, so one string checks header and rows at
 * once.
 */
package kd.tmc.fca.servicehelper.bei;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Meta;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.opplugin.TmcOperationServicePlugIn;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusDetail;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusInfo;
import kd.tmc.fbp.service.ebservice.bean.SyncStatusResult;
import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

// Transfer bills and the bank interface (commit, auto and signed commit, status sync, write-back, send back, cancel pay,
// bank bills traced, transaction details pushed, e-receipts), played on the console with src/test/resources/bei/data.json
// (ids 62xx, reloaded before each test after the bank bills made from them are removed).
public class BeiJobsTest {

    /**
     * Entity numbers of the transfer bills and of the bank bills made from them.
     */
    private static final String UP = "fca_transupbill";
    private static final String DOWN = "fca_transdownbill";
    private static final String BANK_UP = "bei_banktransupbill";
    private static final String BANK_DOWN = "bei_banktransdownbill";

    private static DynamicObject[] bankBills(String entity, long billId) {
        // Bank bills whose sourcebillid is the given bill; a second commit of the same bill adds a
        // second one at index 1.
        return BusinessDataServiceHelper.load(entity, "id", new QFilter("sourcebillid", "=", billId).toArray());
    }

    private static DynamicObject stored(String entity, long id) {
        // Reloads the stored object, so assertions see what the operations wrote.
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    private static DynamicObjectCollection rows(String entity, long id) {
        return stored(entity, id).getDynamicObjectCollection("entrys");
    }

    private static String statuses(String entity, long id) {
        // Example: header P and two rows in state normal with paystatus beiproc give "P
        // normal/beiproc normal/beiproc".
        StringBuilder s = new StringBuilder(stored(entity, id).getString("billstatus"));
        rows(entity, id).forEach(r -> s.append(' ').append(r.getString("state")).append('/').append(r.getString("paystatus")));
        return s.toString();
    }

    private static BigDecimal balance(long id) {
        return stored("bei_bankbalance", id).getBigDecimal("amount");
    }

    @BeforeEach
    public void data() throws Exception {
        for (String bank : new String[]{BANK_UP, BANK_DOWN}) {
            // Collects the keys of the bank bills made from the data's bills and deletes them in
            // one call per entity.
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(bank), Arrays.stream(BusinessDataServiceHelper.load(bank, "id",
                    new QFilter("sourcebillid", ">=", 6200L).and("sourcebillid", "<", 6300L).toArray())).map(DynamicObject::getPkValue).toArray());
        }
        // Logs in as 6205 with org 6201 and reloads the data, resetting the bill statuses.
        run("user 6205 6201", "data servicehelper/src/test/resources/bei/data.json");
    }

    @Test
    public void commitMakesABankBillForEachAuditedBillAndMarksItPaying() throws Exception {
        // Commits three bills: 6256 is not audited and fails with a message, while 6251 and 6254
        // each get one bank bill. The output pairs each payBillId with its bankBillId.
        String s = run("list fca_transupbill", "select 6251 6254 6256", "op commitbei");
        DynamicObject bank = stored(BANK_UP, (Long) bankBills(BANK_UP, 6251L)[0].getPkValue());
        assertTrue(s.contains("operation commitbei failed: 单据状态不是已审核，无法付款。; done: ")
                && s.contains("{\"payBillId\":6251,\"bankBillId\":" + bank.getPkValue() + "}"), s);
        // The bank bill takes the number BU-1 and the total of the source rows, 3500.
        assertEquals("BU-1 3500", bank.getString("billno") + " " + bank.getBigDecimal("amount").stripTrailingZeros().toPlainString());
        // Row 1 of an up bill pays from the sub-account 6233 to the mother account 6231 and keeps
        // its source entry 6253.
        assertEquals(6233L, bank.getDynamicObjectCollection("entrys").get(1).getLong("payacct.id"));
        assertEquals(6231L, bank.getDynamicObjectCollection("entrys").get(1).getLong("recacct.id"));
        assertEquals(6253L, bank.getDynamicObjectCollection("entrys").get(1).getLong("sourceentryid"));
        // After commit the bill is paying (P) and its rows are in bank processing.
        assertEquals("P normal/beiproc normal/beiproc", statuses(UP, 6251L));
        assertEquals(1, bankBills(BANK_UP, 6254L).length);
        assertEquals(0, bankBills(BANK_UP, 6256L).length);
        // a down bill is paid from the mother account
        run("list fca_transdownbill", "select 6261", "op commitbei");
        DynamicObject down = stored(BANK_DOWN, (Long) bankBills(BANK_DOWN, 6261L)[0].getPkValue());
        // The down bill reverses the direction: payer 6231, receiver 6232.
        assertEquals(6231L, down.getDynamicObjectCollection("entrys").get(0).getLong("payacct.id"));
        assertEquals(6232L, down.getDynamicObjectCollection("entrys").get(0).getLong("recacct.id"));
    }

    @Test
    public void commitChecksEachRowsAmountAsAPaymentDoes() throws Exception {
        // Bill 6264's row of 1000 exceeds the single-payment limit of 800. No bank bill is made
        // and the status stays C normal/init.
        String s = run("list fca_transdownbill", "select 6264", "op commitbei");
        assertTrue(s.contains("operation commitbei failed: 付款失败，本次付款金额（¥1,000.00）大于单笔限额（¥800.00）"), s);
        assertEquals(0, bankBills(BANK_DOWN, 6264L).length);
        assertEquals("C normal/init", statuses(DOWN, 6264L));
    }

    // a later step of the commit's operation that fails: the transaction rolls back
    public static class FailingStep extends TmcOperationServicePlugIn {
        /**
         * Static so the test can read what the plugin saw inside the transaction once the
         * operation returns.
         */
        static int bankBillsSeen;

        @Override
        public void beginOperationTransaction(BeginOperationTransactionArgs e) {
            // Counts the bank bills before throwing; the test expects the commit step's bank bill
            // to be visible at this point.
            bankBillsSeen = bankBills(BANK_DOWN, 6261L).length;
            throw new KDBizException("the transaction fails");
        }
    }

    @Test
    public void aRolledBackCommitDeletesTheBankBillsItSaved() {
        // Adds an operation to the down bill's metadata that runs the commit plugin followed by
        // FailingStep, so the commit's own work happens before the failure.
        Meta.json(DOWN).getJSONObject("operations").put("commitbeifails", JSON.parseObject("{\"type\": \"donothing\", \"plugins\": "
                + "[\"kd.tmc.fca.opplugin.transbill.TransDownBillBeiCommitOp\", \"" + FailingStep.class.getName() + "\"]}"));
        OperateOption option = OperateOption.create();
        // The byAutoTrans variable is passed to the operation as true.
        option.setVariableValue("byAutoTrans", "true");
        OperationResult r = OperationServiceHelper.executeOperate("commitbeifails", DOWN, new DynamicObject[]{stored(DOWN, 6261L)}, option);
        assertFalse(r.isSuccess());
        assertEquals("the transaction fails", r.getMessage());
        // One bank bill existed inside the transaction, and none remain after the rollback.
        assertEquals(1, FailingStep.bankBillsSeen);
        assertEquals(0, bankBills(BANK_DOWN, 6261L).length);
    }

    @Test
    public void autoCommitSendsTheBankBillsAndTheBanksAnswersComeBack() throws Exception {
        // autocommitbei commits and sends in one step; the bank's answers are applied straight
        // away.
        run("list fca_transupbill", "select 6251 6254", "op autocommitbei");
        assertEquals("D normal/paysuccess", statuses(UP, 6254L));
        // The paid row's bankcheckflag is the key of its bank bill entry.
        assertEquals(String.valueOf(stored(BANK_UP, (Long) bankBills(BANK_UP, 6254L)[0].getPkValue())
                .getDynamicObjectCollection("entrys").get(0).getPkValue()), rows(UP, 6254L).get(0).getString("bankcheckflag"));
        // the bank refuses a row the payer cannot cover: the bill stays paying
        assertEquals("P normal/paysuccess normal/payfail", statuses(UP, 6251L));
        assertEquals("The balance of the payer account does not cover the amount.", rows(UP, 6251L).get(1).getString("payreturninfo"));
        // Stored balances after the run: 4000 on 6242, 100 on 6243 and 25000 on the mother account
        // 6241.
        assertEquals(0, new BigDecimal("4000").compareTo(balance(6242L)));
        assertEquals(0, new BigDecimal("100").compareTo(balance(6243L)));
        assertEquals(0, new BigDecimal("25000").compareTo(balance(6241L)));
    }

    @Test
    public void theSignedCommitGeneratesSignsPaysAndSyncsTheBills() throws Exception {
        // A signed commit with false for BU-1 and BU-2 lists the bank bill ids it made, and the
        // bank bill ends audited (C).
        String s = run("sign fca_transupbill false BU-1 BU-2");
        Object bank1 = bankBills(BANK_UP, 6251L)[0].getPkValue();
        assertTrue(s.contains("done [" + bank1 + ", "), s);
        assertEquals("C", stored(BANK_UP, (Long) bank1).getString("billstatus"));
        assertEquals("D normal/paysuccess", statuses(UP, 6254L));
        assertEquals("P normal/paysuccess normal/payfail", statuses(UP, 6251L));
        // bank bills that need an audit are only submitted
        run("sign fca_transdownbill true BD-1");
        assertEquals("B", stored(BANK_DOWN, (Long) bankBills(BANK_DOWN, 6261L)[0].getPkValue()).getString("billstatus"));
        assertEquals("D normal/paysuccess normal/paysuccess", statuses(DOWN, 6261L));
        // BU-3 (6256) is refused with the refresh message: no bank bill is made and its status
        // stays A normal/init.
        s = run("sign fca_transupbill false BU-3");
        assertTrue(s.contains("单据状态已更新，请刷新最新状态再进行后续操作"), s);
        assertEquals(0, bankBills(BANK_UP, 6256L).length);
        assertEquals("A normal/init", statuses(UP, 6256L));
    }

    @Test
    public void syncAppliesTheBanksStatusesAndOnlyMovesTheBillForward() throws Exception {
        // The sync payload keys its detailMap by entry id; 6255 is the only row of 6254, and
        // payproc with return info keeps the bill paying.
        run("list fca_transupbill", "select 6254", "op commitbei", "op sync {\"detailMap\": {\"6255\": {\"payStatus\": \"payproc\", "
                + "\"payReturninfo\": \"at the bank\"}}, \"dateType\": \"fca_transupbill\", \"source\": \"sync\"}");
        assertEquals("P normal/payproc", statuses(UP, 6254L));
        assertEquals("at the bank", rows(UP, 6254L).get(0).getString("payreturninfo"));
        // paysuccess on that only row moves the bill to D and stores the bankcheckflag; payuser
        // becomes the logged-in user 6205.
        run("op sync {\"detailMap\": {\"6255\": {\"payStatus\": \"paysuccess\", \"bankcheckflag\": \"RC-S\"}}, \"dateType\": \"fca_transupbill\", "
                + "\"source\": \"sync\"}");
        assertEquals("D normal/paysuccess", statuses(UP, 6254L));
        assertEquals("RC-S", rows(UP, 6254L).get(0).getString("bankcheckflag"));
        assertEquals(6205L, rows(UP, 6254L).get(0).getLong("payuser.id"));
        // a failed row would give audit: the sync keeps the bill paying
        run("select 6251", "op commitbei", "op sync {\"detailMap\": {\"6252\": {\"payStatus\": \"paysuccess\"}, \"6253\": {\"payStatus\": "
                + "\"payfail\"}}, \"dateType\": \"fca_transupbill\", \"source\": \"sync\"}");
        assertEquals("P normal/paysuccess normal/payfail", statuses(UP, 6251L));
    }

    /**
     * Builds a one-row status report (entry, bank status and a bank sequence id "SEQ-" plus the
     * entry id) for an up bill and sends it to PayRpcApiService.syncPayBillStatus. The status code
     * and message of the result tell the outcome.
     */
    private static SyncStatusResult syncPayBillStatus(long billId, long entryId, String bankStatus) {
        SyncStatusDetail detail = new SyncStatusDetail();
        detail.setPayBillEntryId(entryId);
        detail.setBankEntryPayStatus(bankStatus);
        detail.setBankDetailSeqId("SEQ-" + entryId);
        SyncStatusInfo info = new SyncStatusInfo();
        info.setPayBillId(billId);
        info.setEntityType(UP);
        info.setStatusCode(EBResultStatusCode.SUCCESS);
        info.setDetailList(Collections.singletonList(detail));
        return (SyncStatusResult) DispatchServiceHelper.invokeBizService("tmc", "fca", "PayRpcApiService", "syncPayBillStatus", UP, info);
    }

    @Test
    public void theBanksStatusSyncRunsOncePerBillUnderItsLock() throws Exception {
        run("list fca_transupbill", "select 6254", "op commitbei");
        // Takes the same lock the sync takes on this bill, so the call below finds it held. The
        // finally block releases it so later calls are not blocked.
        MutexServiceHelper.request("6254", UP, "syncPayBillStatus");
        try {
            SyncStatusResult r = syncPayBillStatus(6254L, 6255L, "TS");
            // While locked, the sync answers ERROR and the bill keeps P normal/beiproc.
            assertEquals(EBResultStatusCode.ERROR, r.getStatusCode());
            assertEquals("单据BU-2正在被其他操作锁定，请稍后再试。", r.getErrMsg());
            assertEquals("P normal/beiproc", statuses(UP, 6254L));
        } finally {
            MutexServiceHelper.release("6254", UP, "syncPayBillStatus");
        }
        // Unlocked, bank status TS pays the row: the bill moves to D and bankcheckflag takes the
        // sequence id.
        assertEquals(EBResultStatusCode.SUCCESS, syncPayBillStatus(6254L, 6255L, "TS").getStatusCode());
        assertEquals("D normal/paysuccess", statuses(UP, 6254L));
        assertEquals("SEQ-6255", rows(UP, 6254L).get(0).getString("bankcheckflag"));
        // An unknown bill id such as 6299 answers ROLLBACK with a not-found message naming the
        // entity and id.
        SyncStatusResult r = syncPayBillStatus(6299L, 6255L, "TS");
        assertEquals(EBResultStatusCode.ROLLBACK, r.getStatusCode());
        assertEquals("未找到单据:[fca_transupbill-6299]", r.getErrMsg());
    }

    @Test
    public void theBankWritesBackFailedRowsAreSentBackAndCancelPayOnlyChecks() throws Exception {
        // Write-back OF on both rows of 6251 resets them to init and the bill to C, ready for
        // another commit. TS on 6255 pays 6254 and stores its bankcheckflag.
        run("list fca_transupbill", "select 6251 6254", "op commitbei", "select 6251", "op beibackwrite {\"result\": {\"srcBillId\": 6251, "
                + "\"destBillId\": 0, \"payDetail\": {\"6252\": {\"bankPayState\": \"OF\"}, \"6253\": {\"bankPayState\": \"OF\"}}}}",
                "select 6254", "op beibackwrite {\"result\": {\"srcBillId\": 6254, \"destBillId\": 0, \"payDetail\": {\"6255\": "
                + "{\"bankPayState\": \"TS\", \"bankReturnMsg\": \"paid\", \"bankcheckflag\": \"RC-6255\"}}}}");
        // the bank failed the whole bill: its rows can be committed again
        assertEquals("C normal/init normal/init", statuses(UP, 6251L));
        assertEquals("D normal/paysuccess", statuses(UP, 6254L));
        assertEquals("RC-6255", rows(UP, 6254L).get(0).getString("bankcheckflag"));
        // After a second commit of 6251 its rows are paying again, so the send back is refused.
        String s = run("select 6251", "op commitbei", "op beibitback");
        assertTrue(s.contains("operation beibitback failed: 存在不是最终付款状态的单据,无法打回。"), s);
        // Index 1 is the bank bill from the second commit; committing it from the bank bill list
        // settles the rows, and the send back then marks only the failed row as back.
        Object bank = bankBills(BANK_UP, 6251L)[1].getPkValue();
        run("list bei_banktransupbill", "select " + bank, "op commitbei", "list fca_transupbill", "select 6251", "op beibitback");
        assertEquals("C normal/paysuccess back/payfail", statuses(UP, 6251L));
        // cancel payment of a bank-interface bill only checks it
        s = run("select 6258", "op beicancelpay");
        assertTrue(s.contains("operation beicancelpay failed: 子账户银行账号付款回单未生成，不允许进行取消付款操作。"), s);
        s = run("list fca_transdownbill", "select 6266", "op beicancelpay");
        // For BD-PAID cancel pay passes without changing the bill, which stays D
        // normal/paysuccess.
        assertTrue(s.contains("operation beicancelpay done: 6266 BD-PAID"), s);
        assertEquals("D normal/paysuccess", statuses(DOWN, 6266L));
    }

    // a write-back without rows leaves the bill paying; a send-back that meets a row still paying sends back none
    @Test
    public void aWriteBackWithoutRowsAndASendBackPastARowStillPayingChangeNothing() throws Exception {
        run("list fca_transupbill", "select 6254", "op commitbei");
        // A result without payDetail still reports done but leaves the row in bank processing.
        String s = run("op beibackwrite {\"result\": {\"srcBillId\": 6254, \"destBillId\": 0}}");
        assertTrue(s.contains("operation beibackwrite done: 6254 BU-2"), s);
        assertEquals("P normal/beiproc", statuses(UP, 6254L));
        // Bill 6291 has a failed row and a row still paying: send back is refused as a whole and
        // neither row changes.
        s = run("select 6291", "op beibitback");
        assertTrue(s.contains("operation beibitback failed: 存在不是最终付款状态的单据,无法打回。"), s);
        assertEquals("P normal/payfail normal/beiproc", statuses(UP, 6291L));
    }

    @Test
    public void theBankBillsOfBillsAreTracedAndTransactionDetailsBecomeBills() throws Exception {
        run("list fca_transupbill", "select 6251 6254", "op commitbei");
        // Tracing from the list opens one view list of the bank bills of both selected bills,
        // filtered by id: 2 rows.
        String s = run("click tracebankupbill");
        assertTrue(s.contains("[bei_banktransupbill] list opens, VIEW, MainNewTabPage, params {isshowtoolbarap=no}")
                && s.contains("[bei_banktransupbill] billlistap: bei_banktransupbill filters [id in [") && s.contains("]]: 2 rows"), s);
        // After back returns to the list, 6256, which has no bank bill, gives the no-downstream
        // tip.
        s = run("back", "select 6256", "click tracebankupbill");
        assertTrue(s.contains("[fca_transupbill] tip: 没有生成对应的下游单据"), s);
        // From a single bill's form the one bank bill opens directly in view mode.
        s = run("open fca_transupbill BU-1", "click tracebankupbill");
        assertTrue(s.contains("[bei_banktransupbill] form opens, VIEW, bill " + bankBills(BANK_UP, 6251L)[0].getPkValue()), s);
        // a payment of the head account to a sub-account becomes a passive down bill to that sub-account
        run("list bei_transdetail", "select 6282", "op pushtransdownbill");
        // Finds the down bill by its source detail 6282, then reloads it in full.
        DynamicObject down = BusinessDataServiceHelper.load(DOWN, "id", new QFilter("sourcebillid", "=", 6282L).toArray())[0];
        down = stored(DOWN, (Long) down.getPkValue());
        // The down bill carries the detail's amount of 600 to sub-account 6233 of company 6203,
        // with payflag 6284.
        assertEquals(0, new BigDecimal("600").compareTo(down.getBigDecimal("amount")));
        assertEquals(6233L, down.getDynamicObjectCollection("entrys").get(0).getLong("subacct.id"));
        assertEquals(6203L, down.getDynamicObjectCollection("entrys").get(0).getLong("subacct_company.id"));
        assertEquals(6284L, down.getLong("payflag.id"));
    }

    @Test
    public void aBillsReceiptOpensByItsBankFlagOrItsTransactionDetail() throws Exception {
        // With nothing selected there is no receipt record to open.
        String s = run("list fca_transupbill", "op receipt");
        assertTrue(s.contains("[fca_transupbill] tip: 暂无对应的电子回单记录！"), s);
        // Bill 6258's receipt is found through its bank flag and opens in a print preview.
        s = run("select 6258", "op receipt");
        assertTrue(s.contains("[bos_printpreview] form opens, ADDNEW, caption 联查回单, MainNewTabPage, params {src=http://ereceipt.river/E-6259.pdf}"), s);
        // BD-PAID has a receipt but no print template for it.
        s = run("open fca_transdownbill BD-PAID", "op receipt");
        assertTrue(s.contains("[fca_transdownbill] tip: 关联的电子回单暂无指定的套打模板！"), s);
        // a bill from a transaction detail: the detail's receipt number
        run("list bei_transdetail", "select 6281", "op pushtransupbill");
        // Sorted by id descending, so up[0] is the newest bill made from detail 6281.
        DynamicObject[] up = BusinessDataServiceHelper.load(UP, "id", new QFilter("sourcebillid", "=", 6281L).toArray(), "id desc");
        assertEquals(6202L, stored(UP, (Long) up[0].getPkValue()).getDynamicObjectCollection("entrys").get(0).getLong("subacct_company.id"));
        s = run("open fca_transupbill " + up[0].getPkValue(), "op receipt");
        // The bill made from the detail shows the detail's receipt image.
        assertTrue(s.contains("shows pictures [fileserver/E-6281.jpg]") && s.contains("params {src=fileserver/E-6281.jpg}"), s);
    }
}
