/*
 * Drives the transfer bill form through console lines and checks the model and what is stored: the
 * defaults, the pickers and their filters, the confirm prompt when the group changes, filling
 * rows, totals and deleting rows, toolbar and field locks by status, and the submit, audit,
 * unaudit, save and delete operations. Each test first sets the user and reloads the data file
 * through start, so no test depends on another. A later bare run continues on the form left open
 * by the earlier lines, which is why a model taken early still shows the later changes. The
 * inner-account upgrade service is called by its registered name.
 */
package kd.tmc.fca.servicehelper.transbill;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Forms;

// Transfer bill form and life cycle (TransBillEdit, CashPoolEdit, the five operations, the inner-account upgrade), played
// on the console with the records of src/test/resources/transbill/data.json (ids 76xx, reloaded by each test).
public class TransBillJobsTest {

    /**
     * Entity name of the up bill, used for most of the stored reads.
     */
    private static final String UP = "fca_transupbill";

    /**
     * Puts the user and data lines before the test's own lines and runs them all in one call, so
     * every test starts from freshly loaded records.
     */
    private static String start(String... lines) {
        List<String> all = new ArrayList<>(Arrays.asList("user 7605 7601", "data servicehelper/src/test/resources/transbill/data.json"));
        all.addAll(Arrays.asList(lines));
        return run(all.toArray(new String[0]));
    }

    /**
     * The model of the form the console opened last; tests take it again after running open.
     */
    private static IDataModel model() {
        return Forms.current().getModel();
    }

    /**
     * Returns null for an empty reference field, so assertNull works on a cleared value.
     */
    private static Object pk(Object o) {
        return o == null ? null : ((DynamicObject) o).getPkValue();
    }

    /**
     * Reads the stored record by id; it is null once the record has been deleted.
     */
    private static DynamicObject stored(String entity, Object id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    @Test
    public void aNewBillTakesTheNewestEnabledGroupOfTheCompany() throws Exception {
        start("open fca_transupbill");
        IDataModel m = model();
        // The default group is 7662, the newest enabled group of company 7601; the account, bank
        // and currency follow from it.
        assertEquals(7662L, pk(m.getValue("acctgrpid")));
        assertEquals(7631L, pk(m.getValue("accountbank")));
        assertEquals(7621L, pk(m.getValue("bank")));
        assertEquals(7611L, pk(m.getValue("currency")));
        assertEquals(1, m.getEntryEntity("entrys").size());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting to a day and parsing back cuts the time to midnight, so transbilldate must
        // equal the creation day with no time part.
        assertEquals(day.parse(day.format(m.getValue("createtime"))), m.getValue("transbilldate"));
        // a company without an enabled group: nothing to take, no row
        run("user 7605 7603", "open fca_transupbill");
        assertNull(model().getValue("acctgrpid"));
        assertEquals(0, model().getEntryEntity("entrys").size());
    }

    @Test
    public void pickersAreFilteredAndWaitForWhatTheyDependOn() {
        // With isunacctgroup on for org 7601, the company picker lists unit C and leaves out unit
        // A.
        String s = start("param fca 7601 isunacctgroup true", "open fca_transupbill", "f7 company", "f7 acctgrpid", "f7 accountbank", "f7 subacct 0");
        assertTrue(s.contains("#7604 TB-C Unit C") && !s.contains("#7602 TB-A Unit A\n"), s);
        assertTrue(s.contains("F7 acctgrpid lists fca_acctgroup filters [company = 7601]"), s);
        // The account picker lists only the accounts in this id set.
        assertTrue(s.contains("F7 accountbank lists bd_accountbanks filters [id in [7631, 7632, 7633, 7634, 7635, 7637]]"), s);
        // The sub-account picker also leaves out closed and frozen accounts, so TB-S3 is absent
        // after the filter line even though 7635 is in the id list.
        assertTrue(s.contains("F7 subacct lists bd_accountbanks filters [(id in [7633, 7634, 7635]) and (acctstatus not in [closed, freeze])]")
                && !s.substring(s.indexOf("F7 subacct lists")).contains("#7635 TB-S3"), s);
        // With currency or account cleared, each picker shows its tip and is cancelled, not
        // opened.
        s = run("set currency null", "f7 accountbank", "set accountbank null", "f7 subacct 0");
        assertTrue(s.contains("tip: 请先填写资金组织,币别") && s.contains("F7 accountbank cancelled"), s);
        assertTrue(s.contains("tip: 请填写以下信息后, 再录入明细") && s.contains("F7 subacct cancelled"), s);
        // the listeners are registered on each request, so the group picker follows a changed company
        assertTrue(run("set company TB-C", "f7 acctgrpid").contains("F7 acctgrpid lists fca_acctgroup filters [company = 7604]"));
    }

    @Test
    public void changingTheGroupAsksYesRefillsNoKeeps() {
        // Setting another group on a bill that has rows asks for confirmation before it changes
        // anything.
        String s = start("open fca_transupbill", "set subacct TB-S1 0", "set transamt 4000 0", "set acctgrpid TB-G-OLD");
        assertTrue(s.contains("confirm: 如果修改，会清空和刷新已有明细信息"), s);
        // Yes refills the header from the old group (account 7632), leaves one empty row and sets
        // the total to zero.
        run("confirm yes");
        IDataModel m = model();
        assertEquals(7632L, pk(m.getValue("accountbank")));
        assertEquals(1, m.getEntryEntity("entrys").size());
        assertNull(m.getValue("subacct", 0));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) m.getValue("amount")));
        // No reverts the group to 7662 and keeps the account, the row and the total of 300.
        run("set subacct TB-S2 0", "set transamt 300 0", "set acctgrpid TB-G-NEW", "confirm no");
        assertEquals(7662L, pk(m.getValue("acctgrpid")));
        assertEquals(7632L, pk(m.getValue("accountbank")));
        assertEquals(7634L, pk(m.getValue("subacct", 0)));
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) m.getValue("amount")));
    }

    @Test
    public void aSubAccountFillsItsRowAndAChannelSpreadsToTheOtherRows() {
        start("open fca_transupbill", "set subacct TB-S1 0", "addrow entrys", "set subacct TB-S2 1", "addrow entrys", "set subacct TB-S2 2");
        IDataModel m = model();
        assertEquals(7602L, pk(m.getValue("subacct_company", 0)));
        // Picking TB-S1 fills its company, a reference amount of 9000, the inner account TB-INA
        // with its bank account 7636, and the bei channel.
        assertEquals(0, new BigDecimal("9000").compareTo((BigDecimal) m.getValue("referamt", 0)));
        assertEquals("TB-INA", m.getValue("inneracct", 0));
        assertEquals(7636L, pk(m.getValue("inneracctbank", 0)));
        assertEquals("bei", m.getValue("paychanel", 0));
        assertEquals(7603L, pk(m.getValue("subacct_company", 1)));
        assertNull(m.getValue("inneracct", 1));
        assertEquals("online", m.getValue("paychanel", 1));
        // The channel set on row 2 also reaches row 1, while row 0 keeps bei.
        run("set paychanel counter 2");
        assertEquals("counter", m.getValue("paychanel", 1));
        assertEquals("bei", m.getValue("paychanel", 0));
        // a channel on a row without a sub-account is taken back
        String s = run("addrow entrys", "set paychanel counter 3");
        assertTrue(s.contains("error: 请先选择子账户银行账号,再选择支付渠道."), s);
        assertNull(m.getValue("paychanel", 3));
    }

    @Test
    public void totalsSkipDiscardedAndDeletedRowsAndOnlyNormalRowsAreDeleted() {
        String s = start("open fca_transupbill TB-UP-MIX");
        IDataModel m = model();
        // Bill TB-UP-MIX totals 100 over one counted row; its discarded and deleted rows are left
        // out of both totals.
        assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) m.getValue("amount")));
        assertEquals(1, m.getValue("transcount"));
        assertTrue(s.contains("disabled subacct, transamt, remark, paychanel on row 1") && s.contains("disabled company, accountbank, currency"), s);
        // The selection includes row 1, which is not normal, so the whole delete is cancelled and
        // all three rows stay.
        s = run("select entrys 0 1", "op deleteentry");
        assertTrue(s.contains("error: 第2行不是正常状态，不允许删除。") && s.contains("operation deleteentry cancelled"), s);
        assertEquals(3, m.getEntryEntity("entrys").size());
        s = run("select entrys 0", "op deleteentry");
        assertTrue(s.contains("state[0] = delete") && s.contains("entrys: row 0 deleted"), s);
        assertEquals(2, m.getEntryEntity("entrys").size());
        // The deleted row was the only counted one, so the amount and the count both drop to zero.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) m.getValue("amount")));
        assertEquals(0, m.getValue("transcount"));
        // Adding a row needs the parent account; without it newentry is cancelled with a tip.
        s = run("set accountbank null", "op newentry");
        assertTrue(s.contains("tip: 添加明细前, 请先录入母账户银行账号") && s.contains("operation newentry cancelled"), s);
        assertEquals(2, m.getEntryEntity("entrys").size());
    }

    @Test
    public void toolbarLocksAndFieldsFollowTheStatus() {
        // A new, unsaved bill hides every action that needs a stored or audited bill.
        String s = start("open fca_transupbill");
        assertTrue(s.contains("hidden bar_refresh, bar_del, bardiscard, barcopy, barcheck, tblchecksource, bar_unsubmit, bar_audit, "
                + "bar_unaudit, barpay, barpaybei, barpayconfirm, barchange, barchangepaytype, bardiscarddetail, barpaycancel, tblcheckbak"), s);
        s = run("open fca_transupbill TB-UP-OLD2");
        assertTrue(s.contains("hidden bar_unsubmit, bar_audit, bar_unaudit, barpay,") && s.contains("enabled entrys")
                && s.contains("shown newentry, copyentry, delentry") && s.contains("hidden generatevoucher"), s);
        // An old down bill shows the reference amount, locks its rows and hides the row buttons.
        s = run("open fca_transdownbill TB-DOWN-OLD1");
        assertTrue(s.contains("hidden bar_save, bar_del, bardiscard, bar_submit, bar_unaudit, barpay,") && s.contains("disabled entrys")
                && s.contains("hidden newentry, copyentry, delentry") && s.contains("shown referamt"), s);
        s = run("open fca_transupbill TB-UP-OLD1");
        assertTrue(s.contains("hidden bar_save, bar_del, bardiscard, bar_submit, barcopy, bar_unsubmit, bar_audit, barpaycancel, tblcheckbak")
                && s.contains("shown paystatus, payuser") && s.contains("shown generatevoucher"), s);
        // a generated bill: header and rows locked, rows only deleted while saved
        s = run("open fca_transupbill TB-UP-GEN");
        // A generated bill locks its header and row fields and keeps only the delete-row button.
        assertTrue(s.contains("disabled currency, company, description, accountbank, bank,") && s.contains("disabled subacct, transamt on row 0")
                && s.contains("hidden newentry, copyentry, referamt") && s.contains("shown delentry"), s);
    }

    @Test
    public void submitUnsubmitAuditAndUnauditFromTheForm() {
        // Submit checks each row, and row 1 has no amount yet.
        String s = start("open fca_transupbill", "set subacct TB-S1 0", "op submit");
        assertTrue(s.contains("operation submit failed: 第1行划拨金额不允许为空,请输入."), s);
        run("set transamt 4000 0", "op save", "op submit", "op unsubmit");
        Object id = model().getDataEntity().getPkValue();
        // Unsubmit moves the stored bill back to status A.
        assertEquals("A", stored(UP, id).getString("billstatus"));
        run("op submit", "op audit");
        assertEquals("C", stored(UP, id).getString("billstatus"));
        run("op unaudit");
        assertEquals("A", stored(UP, id).getString("billstatus"));
        // the service's SQL finds no audited bill
        assertTrue(run("op unaudit").contains("operation unaudit failed: 只有已审核状态的单据允许反审核！"));
        // a later row without a channel is named by the check
        assertTrue(run("list fca_transupbill", "select 7678", "op submit").contains("operation submit failed: 第2行支付渠道不允许为空,请选择."));
    }

    @Test
    public void unauditResetsLiveRowsKeepsDiscardedOnesAndStopsAChannelChange() {
        // Unaudit of 7675 sets status A, resets live rows to init and normal, and keeps the
        // discarded row discarded.
        start("open fca_transupbill TB-UP-FAIL", "op unaudit");
        DynamicObject bill = stored(UP, 7675L);
        assertEquals("A", bill.getString("billstatus"));
        DynamicObject row = bill.getDynamicObjectCollection("entrys").get(0);
        assertEquals("init", row.getString("paystatus"));
        assertEquals("normal", row.getString("state"));
        assertEquals("discard", bill.getDynamicObjectCollection("entrys").get(1).getString("state"));
        // the change-of-channel services write "1"; the boolean field reads back "true"; every bill of a batch is checked
        String s = run("list fca_transupbill", "select 7676 7677", "op unaudit");
        assertTrue(s.contains("operation unaudit failed: 单据正在变更支付渠道，无法反审核。") && s.contains("单据号TB-UP-PAID的单据中存在付款成功的明细，无法反审核。"), s);
        assertEquals("C", stored(UP, 7676L).getString("billstatus"));
        assertEquals("C", stored(UP, 7677L).getString("billstatus"));
    }

    // an active payment (payflag of type "0") checks every row's rules on save; a saved bill can be deleted
    @Test
    public void anActivePaymentChecksEveryRowAndASavedBillIsDeleted() {
        // Payflag TB-PI0 makes save check every row, so row 2, which has no sub-account, fails the
        // save.
        String s = start("open fca_transupbill", "set payflag TB-PI0", "set subacct TB-S1 0", "set transamt 100 0", "addrow entrys",
                "set transamt 50 1", "op save");
        assertTrue(s.contains("operation save failed: 第2行子账户银行账户不允许为空,请选择."), s);
        // Once the bad row is removed the bill saves, and deleting it leaves no stored record.
        run("delrow entrys 1", "op save", "op delete");
        assertNull(stored(UP, model().getDataEntity().getPkValue()));
    }

    @Test
    public void saveWritesTheInnerAccountNumberAndItsBankAccount() {
        // Only the data is loaded; the bill is edited and saved through the service, without the
        // form.
        start();
        DynamicObject bill = stored(UP, 7672L);
        DynamicObject row = bill.getDynamicObjectCollection("entrys").get(0);
        row.set("subacct", 7633L);
        // The inner account is set as a loaded record; the save stores its number TB-INA and fills
        // inneracctbank with 7636.
        row.set("inneracct", stored("ifm_inneracct", 7641L));
        OperationResult r = OperationServiceHelper.executeOperate("save", UP, new DynamicObject[]{bill}, OperateOption.create());
        assertTrue(r.isSuccess(), r.getMessage());
        row = stored(UP, 7672L).getDynamicObjectCollection("entrys").get(0);
        assertEquals("TB-INA", row.getString("inneracct"));
        assertEquals(7636L, pk(row.getDynamicObject("inneracctbank")));
    }

    @Test
    public void theFocusedRowsBalanceOpensForItsSubOrInnerAccount() {
        start("open fca_transupbill", "set subacct TB-S1 0", "set transamt 100 0", "addrow entrys", "set subacct TB-S2 1",
                "set transamt 50 1", "op save", "select entrys 1", "op showamt");
        // showamt on row 1 opens the balance for that row's sub-account, 7634.
        assertEquals(7634L, pk(model().getValue("bankacct")));
        run("close", "select entrys 0", "op showinneramt");
        assertEquals(7636L, pk(model().getValue("bankacct")));
        // showinneramt on row 0 opens the balance for the inner account's bank account 7636, with
        // a current balance of 2500.
        assertEquals(0, new BigDecimal("2500").compareTo((BigDecimal) model().getValue("curbalance")));
        // Row 1 has no inner account, so only the account-missing tip appears and no balance form
        // opens.
        String s = run("close", "select entrys 1", "op showinneramt");
        assertTrue(s.contains("tip: 账号不存在！") && !s.contains("[fca_bankacctbal] form opens"), s);
    }

    @Test
    public void theUpgradeFillsTheInnerAccountBankOfOldBills() {
        String s = start("call TransEntryInnerAcctUpgradeService upgrade");
        assertTrue(s.contains("{\"statusCode\":\"SUCCESS\"}"), s);
        // The upgrade fills the inner-account bank account 7636 on old up and down bill rows.
        assertEquals(7636L, stored(UP, 7671L).getDynamicObjectCollection("entrys").get(0).getLong("inneracctbank.id"));
        assertEquals(7636L, stored("fca_transdownbill", 7681L).getDynamicObjectCollection("entrys").get(0).getLong("inneracctbank.id"));
        // Bill 7672's row gets no bank account from the upgrade, so the id stays 0.
        assertEquals(0L, stored(UP, 7672L).getDynamicObjectCollection("entrys").get(0).getLong("inneracctbank.id"));
        // A service name that is not registered returns a not-found message instead of running
        // anything.
        assertTrue(run("call TransEntryInnerAcctUpgrade upgrade").contains("TransEntryInnerAcctUpgrade对应的服务实现未找到"));
    }
}
