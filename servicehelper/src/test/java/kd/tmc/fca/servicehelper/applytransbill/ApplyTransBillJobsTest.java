/*
 * Drives the apply-transfer bill forms and lists through the console helper `run`, which takes
 * script lines and returns everything the console printed. Each test then asserts on substrings of
 * that output or on the model of the current form. `start` logs in, reloads the data and opens a
 * new bill, so every test begins from a freshly derived header and rows. `pk` reads the key of
 * whichever form is on top, so it must be called while the bill form is still current.
 */
package kd.tmc.fca.servicehelper.applytransbill;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;

import kd.bos.list.ListShowParameter;
import kd.bos.standin.Forms;

// Apply-transfer bills (ApplyTransBillEdit, the five operations, ApplyTransBillList, ApplyTransDateSubBillList, the push
// to transfer bills), played on the console with src/test/resources/applytransbill/data.json (ids 88xx): company PLANT
// keeps sub-accounts in the RMB groups of CENTER (880031, 880032, frozen 880033, 880035 on 880021; 880036 on 880023),
// in CENTER's USD group (880034) and in REGION's RMB group (880032). Each test has its own user (the latest bill counts).
public class ApplyTransBillJobsTest {

    /**
     * Logs in as the given user with org 8802, reloads the data file, opens a new bill of the
     * entity and answers yes to its prompt; only the output of the open is returned, so the
     * derived header and rows can be matched directly.
     */
    private static String start(String user, String entity) {
        run("user " + user + " 8802", "data servicehelper/src/test/resources/applytransbill/data.json");
        return run("open " + entity, "confirm yes");
    }

    /**
     * Key of the data entity on the current form; once a list or another form has opened, this
     * returns that form's key instead.
     */
    private static Object pk() {
        return Forms.current().getModel().getDataEntity().getPkValue();
    }

    @Test
    public void aNewBillDerivesItsHeaderAndRowsUpBillsSkipFrozenAccounts() {
        // The up bill shows rows 0 to 3 only: frozen 880033 must not appear and there must be no
        // row 4.
        String s = start("8891", "fca_applytransupbill");
        assertTrue(s.contains("company=#8802 PLANT Plant, parentorg=#8801 CENTER Cash center, currency=#8811 RMB Renminbi"), s);
        assertTrue(s.contains("entrys[2]: isgeneratebill=false, subacct=#8835") && s.contains("entrys[3]: isgeneratebill=false, subacct=#8836 880036, "
                + "acctgrp=#8854 G-RMB2 Center RMB 2, pbankacct=#8823") && !s.contains("880033") && !s.contains("entrys[4]"), s);
        // The down bill keeps the frozen sub-account 880033 in row 2 and has a fifth row, so the
        // frozen filter applies only to the up bill.
        s = start("8891", "fca_applytransdownbill");
        assertTrue(s.contains("entrys[2]: isgeneratebill=false, subacct=#8833 880033") && s.contains("entrys[4]"), s);
    }

    @Test
    public void changesAskFirstNoKeepsTheValueYesRefillsAndTheLatestBillDecides() {
        start("8892", "fca_applytransupbill");
        // Each change is answered no: parentorg stays CENTER and company stays PLANT; the
        // parentorg F7 prints its allowed range and the currency F7 offers USD.
        String s = run("f7 parentorg", "set parentorg REGION", "confirm no", "show parentorg", "set company CENTER", "confirm no", "f7 currency");
        assertTrue(s.contains("params {range=[8801, 8801, 8801, 8803]}") && s.contains("parentorg = #8801 CENTER") && s.contains("company = #8802 PLANT")
                && s.contains("  #8812 USD Dollar"), s);
        // A yes to the currency change refills the rows: only the USD sub-account 880034 is left,
        // with its inner account and group.
        s = run("set currency USD", "confirm yes", "show");
        assertTrue(s.contains("currency = #8812 USD") && s.contains("inneracct=#8841 IN-8834 Plant dollar inner, subacct=#8834 880034, acctgrp=#8852")
                && !s.contains("entrys[1]"), s);
        // Under REGION's RMB group PLANT holds only 880032, so one row remains; the next new bill
        // for the same user then takes REGION and RMB from this saved bill.
        run("f7 parentorg", "set parentorg REGION", "confirm yes", "op save");
        assertEquals(1, Forms.current().getModel().getEntryEntity("entrys").size());
        s = run("open fca_applytransupbill", "confirm yes");
        assertTrue(s.contains("parentorg=#8803 REGION Region center, currency=#8811 RMB") && s.contains("entrys[0]: isgeneratebill=false, subacct=#8832"), s);
    }

    @Test
    public void datesAreCheckedAndTotalsFollowTheRows() {
        start("8893", "fca_applytransupbill");
        // A future bizdate is rejected with a tip and cleared, and the accepted bizdate also fills
        // transdate. That transdate is earlier than now, so it raises the tip and is cleared
        // before the amounts are set and row 0 is deleted.
        String s = run("set bizdate 2099-01-01", "set bizdate 2026-01-05", "set transdate 2099-01-01", "set applyamt 1200 0", "set applyamt 800.50 1",
                "set transamt 100 0", "set transamt 50 1", "delrow entrys 0");
        assertTrue(s.contains("tip: 申请日期不能大于当前时间\n  [fca_applytransupbill] bizdate = \n"), s);
        assertTrue(s.contains("transdate = 2026-01-05\n  [fca_applytransupbill] tip: 期望上划日期不能小于当前时间\n  [fca_applytransupbill] transdate = \n"), s);
        // Totals follow the rows: 1200 + 800.50 = 2000.50 and 100 + 50 = 150; after row 0 is
        // deleted they drop to 800.50 and 50.
        assertTrue(s.contains("amount = 2000.50") && s.contains("transamount = 150") && s.endsWith("amount = 800.50\n  [fca_applytransupbill] transamount = 50\n"), s);
    }

    @Test
    public void aPickedSubAccountTakesItsGroupParentAndInnerAccount() {
        start("8894", "fca_applytransupbill");
        // After the switch to USD a new row's subacct F7 offers only 8834 and leaves out closed
        // and frozen accounts; picking it fills pbankacct, inneracct and acctgrp in that order.
        String s = run("f7 currency", "set currency USD", "confirm yes", "addrow entrys", "f7 subacct 1", "set subacct 880034 1");
        assertTrue(s.contains("filters [acctstatus not in [closed, freeze], id in [8834]]"), s);
        assertTrue(s.endsWith("subacct[1] = #8834 880034\n  [fca_applytransupbill] pbankacct[1] = #8821 880021\n"
                + "  [fca_applytransupbill] inneracct[1] = #8841 IN-8834 Plant dollar inner\n  [fca_applytransupbill] acctgrp[1] = #8852 G-USD Center USD\n"), s);
    }

    @Test
    public void submitDropsEmptyRowsAndCopiesAmountsApprovalNeedsThemAndAuditChecksTheBalance() {
        start("8895", "fca_applytransupbill");
        // The first submit fails on a zero total. After amounts are set, submit only warns that
        // 880032 lacks available amount, and the bill still reaches status B.
        String s = run("op submit", "set applyamt 1200 0", "set applyamt 800.50 1", "op save", "op submit");
        assertTrue(s.contains("submit failed: 提交失败，申请总金额为0") && s.contains("warning: 子账户银行账户（880032）可使用金额不足"), s);
        // In the last field dump transamt equals applyamt, and the 880035 row, which had no
        // amount, has been dropped.
        assertTrue(s.contains("billstatus=B") && s.contains("pbankacct=#8821 880021, transamt=800.50, applyamt=800.50, id=") && !s.substring(s.lastIndexOf("fields:")).contains("880035"), s);
        // Unsubmit returns the bill to status A, so it can be submitted again below.
        assertTrue(run("op unsubmit").contains("billstatus=A"));
        // Reopened in the AUDITFLOW scene, transamt and applyamt become required. Saving with row
        // 1 at zero fails, and auditing 800.50 on 880032 fails on its balance; with 250 the audit
        // passes.
        s = run("op submit", "open fca_applytransupbill " + pk() + " {\"SCENE\": \"AUDITFLOW\"}", "set transamt 0 1", "op save", "set transamt 800.50 1",
                "op audit", "set transamt 250 1", "set transamt 0 0", "op audit");
        assertTrue(s.contains("transamt: must input true\n  [fca_applytransupbill] applyamt: must input true"), s);
        assertTrue(s.contains("save failed: 请填写划拨明细第2行核定划拨金额") && s.contains("audit failed: 子账户银行账户（880032）可使用金额不足"), s);
        assertTrue(s.contains("audit done") && s.contains("billstatus=C") && s.contains("880021, transamt=1200, applyamt=1200, id=")
                && s.contains("880021, transamt=250, applyamt=800.50, id="), s);
        assertTrue(run("op unaudit").contains("unaudit done"));
    }

    @Test
    public void theListSubmitsWithCopiedAmountsAndExportNeedsItsPermission() {
        start("8896", "fca_applytransupbill");
        // The regex keeps the bill number from the output line "save done: <id> <number>".
        String no = run("set applyamt 100 0", "set applyamt 200 1", "op save").replaceAll("(?s).*save done: \\d+ (\\S+).*", "$1");
        Object id = pk();
        // The list filter narrows to this bill; export runs, and submitting from the list copies
        // applyamt into transamt on both rows.
        String s = run("list fca_applytransupbill", "set billno " + no, "op exportlistbyselectfields", "select 0", "op submit");
        assertTrue(s.contains("operation exportlistbyselectfields done:") && s.contains("submit done: " + id + " " + no), s);
        // Only the output after the last filter line, the list reloaded after submit, is checked.
        s = s.substring(s.lastIndexOf("filters"));
        assertTrue(s.contains(": 2 rows") && s.contains("billstatus=B") && s.contains("entrys.applyamt=100, entrys.transamt=100,")
                && s.contains("entrys.applyamt=200, entrys.transamt=200,"), s);
        // User 8809 lacks the export permission, so the list operation throws FcaException.
        s = run("user 8809 8802", "list fca_applytransupbill", "op exportlistbyselectfields");
        assertTrue(s.contains("error: kd.tmc.fca.common.exception.FcaException: 没有操作权限"), s);
    }

    @Test
    public void pushMakesATransferBillOfRowsOnOneParentAccountAndTheRowsLeaveTheToDoList() {
        start("8897", "fca_applytransupbill");
        // The 1200 and 200 rows share parent account 880021; the 500 row is on 880023.
        String no = run("set applyamt 1200 0", "set applyamt 200 1", "set applyamt 500 3", "op save", "op submit", "op audit")
                .replaceAll("(?s).*audit done: \\d+ (\\S+).*", "$1");
        Object id = pk();
        // The list also holds the AU-88 bill of the data file. Two of the three pushes are
        // cancelled, one for mixed parent accounts and one for a frozen sub-account.
        String s = run("list fca_applytransupbill", "set billno " + no + ",AU-88", "select 1 3", "op push", "select 0 1", "op push", "select 1 2", "op push");
        assertTrue(s.contains("tip: 请选择相同母账户\n  [fca_applytransupbill] operation push cancelled"), s);
        assertTrue(s.contains("tip: 子账户880033当前账户状态为冻结，无法发起上划处理，请确认后再操作!\n  [fca_applytransupbill] operation push cancelled"), s);
        // Keeps the id printed in "push done: <id>", the new transfer bill.
        String up = s.replaceAll("(?s).*push done: (\\d+) .*", "$1");
        s = run("records fca_transupbill entrys");
        // The accepted push joins the rows on 880021 into one up transfer bill: 1200 + 200 = 1400.
        assertTrue(s.contains("id=" + up + ", currency=#8811 RMB Renminbi, amount=1400, accountbank=#8821 880021, bank=#8815 BK88 River bank, "
                + "acctgrpid=#8851 G-RMB Center RMB, billno=FCA_TRANSUPBILL"), s);
        assertTrue(s.contains("subacct=#8832 880032, transamt=200, subacct_company=#8802 PLANT Plant, seq=2\n"), s);
        // A bill with a downstream bill cannot be unaudited.
        assertTrue(run("op unaudit").contains("unaudit failed: 上划申请存在下游单据，不允许反审核"));
        // Opens the list as the to-do list through the isUnTreated custom param; of this bill only
        // one row remains, the one not pushed.
        ListShowParameter p = (ListShowParameter) Forms.param("fca_applytransupbill", null, true);
        p.setCustomParam("isUnTreated", true);
        Forms.open(p, null);
        s = run("set billno " + no);
        assertTrue(s.contains(": 1 rows\n  [fca_applytransupbill] billlistap:   0: id=" + id + ", "), s);
    }

    @Test
    public void theToDoListKeepsEntryColumnsNarrowsItsFiltersAndHidesEditingButtons() {
        // User 8800 enters without `start`, so no new bill is opened.
        run("user 8800 8802", "data servicehelper/src/test/resources/applytransbill/data.json");
        assertTrue(run("list fca_applytransupbill").contains("hidden trackdown, bar_export"));
        // The new button of the transfer bill list opens the to-do list. Its org filters have
        // empty values with choices limited by id, it shows entry columns and it hides the editing
        // buttons.
        String s = run("list fca_transupbill", "click tblnew", "confirm yes");
        assertTrue(s.contains("filter parentorg.name = [], choices [id in [") && s.contains("filter company.name = [], choices [id in ["), s);
        assertTrue(s.contains("entrys.subacct.bankaccountnumber=880033, entrys.transamt=100, parentorg.name=Cash center, "
                + "entrys.pbankacct.bankaccountnumber=880021") && s.contains("hidden tblnew, tbldel, tblsubmit"), s);
    }
}
