package kd.tmc.fca.servicehelper.autotrans;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Forms;
import kd.tmc.fca.servicehelper.ConsoleRun;

// Auto transfer rules and their logs, each job by its console script in src/test/resources/autotrans (data ids 13xx).
public class AutoTransJobsTest {

    /**
     * Folder of the scripts and of data.json.
     */
    private static final String DIR = "servicehelper/src/test/resources/autotrans/";

    // other tests list every enabled rule: the rules of the data file go when these tests are done
    @AfterAll
    public static void removeTheRules() {
        // Ids of the rules the tests load; deleting them by id works whatever state a test left
        // them in.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("fca_autotrans"), new Object[]{1331L, 1332L, 1333L, 1334L, 1337L, 1338L, 1355L, 1356L, 1361L, 1364L, 1369L});
    }

    /**
     * Runs the named script from DIR and fails the test on any error line in its output.
     */
    private static String script(String name) throws Exception {
        return noError(ConsoleRun.script(DIR + name));
    }

    // the console printed no failed line
    private static String noError(String text) {
        // The whole output is the assertion message, so a failure shows the full run.
        assertFalse(text.contains("\n  error: "), text);
        return text;
    }

    private static DynamicObject[] load(String entity, QFilter... filters) {
        // Loads the objects of the entity that match all the filters; callers read further fields
        // from them.
        return BusinessDataServiceHelper.load(entity, "id", filters);
    }

    private static DynamicObject log(String rule) {
        // Logs are matched by the rule's number, and the one with the largest id counts as the
        // latest; with no log the result is null.
        return Arrays.stream(load("fca_autotranslog", new QFilter("autotrans", "=", rule)))
                .max(Comparator.comparingLong(l -> l.getLong("id"))).orElse(null);
    }

    private static List<String> column(DynamicObject log, String entry, String field) {
        // One value per entry row in row order, for example [success, success, fail].
        return log.getDynamicObjectCollection(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    private static DynamicObject bill(String entity, long subAcct) {
        return load(entity, new QFilter("entrys.subacct", "=", subAcct), new QFilter("sourcetype", "=", "autotran"))[0];
    }

    @Test
    public void ruleRowsFillInOrderAndEachChangeClearsWhatFollows() throws Exception {
        // rows.txt fills the rule's entry in order. The currency F7 needs the pay org and the
        // payee account F7 needs the payee org, and a new currency clears the payer account.
        String out = script("rows.txt");
        assertTrue(out.contains("tip: 请先填写付款组织\n  [fca_autotrans] F7 e_paycurrency cancelled")
                && out.contains("tip: 请先填写收款组织\n  [fca_autotrans] F7 e_payeeaccbank cancelled"), out);
        // The payer account F7 offers only normal accounts in the chosen currency.
        assertTrue(out.contains("F7 e_payeraccbank lists bd_accountbanks filters [(acctstatus = normal) and (currency.fbasedataid.id in 1306)]"), out);
        assertTrue(out.contains("> set e_paycurrency ATD 0\n  [fca_autotrans] e_paycurrency[0] = #1325 ATD Dollar AT\n  [fca_autotrans] e_payeraccbank[0] = \n"), out);
        assertTrue(out.contains("entry[0]: e_payorg=#1303 AT-WEST AT west branch, e_payee=#1302 AT-EAST AT east branch\n"), out);
    }

    @Test
    public void ruleTaskKeepsItsSchemaInStepAndIsExecutedAndStoppedThroughIt() throws Exception {
        // task.txt edits, executes, stops and deletes the rule's intelligent execution schema. Its
        // enable flag and name follow the rule, and execution runs as the rule's executor 1305.
        String out = script("task.txt");
        assertTrue(out.contains("enable=0, number=AT-R7, name=Nightly up, executor=#1305")
                && out.contains("enable=1, number=AT-R7, name=Nightly collection, executor=#1305"), out);
        assertTrue(out.contains("operation stop failed: 该方案已执行完成\n> op delete\n  [fca_autotrans] operation delete done"), out);
        // Deleting the rule also deletes its schema, so no schema numbered AT-R7 is left.
        assertEquals(0, load("gl_intellexecschema", new QFilter("number", "=", "AT-R7")).length);
        assertTrue(out.contains("operation disable failed: 该方案对应的智能执行方案已被删除; done: 1331"), out);
        assertEquals("0", BusinessDataServiceHelper.loadSingle(1331L, "gl_intellexecschema").getString("enable"));
        // Exec refuses a rule whose schema is running and stop refuses one whose schema has
        // finished; each message is followed by the ids done.
        assertTrue(out.contains("operation exec failed: 该方案正在执行中; done: 1331") && out.contains("operation stop failed: 该方案已执行完成; done: 1332"), out);
        assertEquals("3", BusinessDataServiceHelper.loadSingle(1335L, "gl_intelschemasumlog").getString("execstatus"));
        assertTrue(out.contains("runbyuserid=1305, name=") && out.contains("execute job, taskclassname=kd.fi.iep.task.IntellExceTask")
                && out.contains("params={\"type\":\"1\",\"intellSchemaidList\":[{\"Id\":1331}]}"), out);
    }

    @Test
    public void autoTransGeneratesBillsPerAccountGroupCommitsThemInPayModeAndLogsEachRow() throws Exception {
        // bills.txt runs rules AT-R1 to AT-R3 and checks the log rows of each against the bills
        // they made.
        String out = script("bills.txt");
        DynamicObject r1 = log("AT-R1");
        assertEquals("2个子账户上划成功，1个子账户上划失败。", r1.getString("execdetl"));
        assertEquals(Arrays.asList("success", "success", "fail"), column(r1, "entry", "status"));
        // Sub-account 1319 is paid through the bank interface (paychanel bei), while the online
        // bill for 1313 stays at status A with 800.
        DynamicObject bei = bill("fca_transupbill", 1319L);
        DynamicObject online = bill("fca_transupbill", 1313L);
        assertEquals(Arrays.asList(bei.getString("billno"), online.getString("billno"), null), column(r1, "entry", "billno"));
        assertEquals("bei", bei.getDynamicObjectCollection("entrys").get(0).getString("paychanel"));
        assertEquals("A", online.getString("billstatus"));
        assertEquals(0, new BigDecimal("800").compareTo(online.getBigDecimal("amount")));
        DynamicObject r2 = log("AT-R2");
        assertEquals(Arrays.asList("fail", "success", "fail"), column(r2, "entry", "status"));
        // Under AT-R2 the bill for 1312 is already paid: status D with paysuccess.
        DynamicObject paid = bill("fca_transupbill", 1312L);
        assertEquals("D", paid.getString("billstatus"));
        assertEquals("paysuccess", paid.getDynamicObjectCollection("entrys").get(0).getString("paystatus"));
        assertTrue(out.contains("accountbank=#1311 AT-P1 HQ pool, currency=#1306 ATC Yuan AT, amount=25000"), out);
        DynamicObject down = bill("fca_transdownbill", 1319L);
        assertEquals(0, new BigDecimal("2000").compareTo(down.getBigDecimal("amount")));
        assertEquals(Arrays.asList("success", "success", "fail"), column(log("AT-R3"), "entry", "status"));
        // The autotrans operation accepts only one selected rule.
        assertTrue(out.contains("operation autotrans failed: 不允许多选,请选择一条记录."), out);
    }

    @Test
    public void autoTransferPushesOneTransferApplicationPerRowAndLogsEachRow() throws Exception {
        // transfer.txt pushes one cas_transferapply per entry2 row of AT-R4.
        script("transfer.txt");
        DynamicObject log = log("AT-R4");
        assertEquals("2个账户调拨成功，1个账户调拨失败。", log.getString("execdetl"));
        assertEquals(Arrays.asList("success", "fail", "success"), column(log, "entry2", "e_status"));
        // Row 1 has no payer or payee account, so its log detail carries the reason and no
        // application is made.
        assertEquals("The payer and the payee bank account are required.", column(log, "entry2", "e_detail").get(1));
        // The application of row 0 is found by the bill number in the log; it is submitted (B),
        // pays from 1312 and carries 1500.
        DynamicObject apply = load("cas_transferapply", new QFilter("billno", "=", column(log, "entry2", "e_billno").get(0)))[0];
        assertEquals("B", apply.getString("billstatus"));
        assertEquals(1312L, apply.getDynamicObject("payeracctbank").getPkValue());
        assertEquals(0, new BigDecimal("1500").compareTo(apply.getBigDecimal("amount")));
    }

    @Test
    public void logsOfTheChosenRulesShowLivePayStatusAndOpenTheirBillsAndRules() throws Exception {
        // logs.txt lists the logs of rules AT-L1 and AT-L2, shows the current pay status in the
        // detail, and follows the links to bills and rules.
        String out = script("logs.txt");
        assertTrue(out.contains("filters [autotrans in [AT-L1, AT-L2]]: 2 rows"), out);
        assertTrue(out.contains("status=success, detail=成功生成划拨单。当前付款状态：支付成功, billno=")
                && out.contains("status=fail, detail=没有配置划拨策略,无法自动划拨"), out);
        // A link to a bill that no longer exists gives the deleted-bill tip instead of opening a
        // form.
        assertTrue(out.contains("> link billno 0\n  [fca_transupbill] form opens, EDIT") && out.contains("> link billno 1\n  [fca_autotranslog] tip: 单据已删除"), out);
        assertTrue(out.contains("> click autotrans\n  [fca_autotrans] form opens, EDIT, bill 1355") && out.contains("> link autotrans 1\n  [fca_autotrans] form opens, EDIT, bill 1356"), out);
        assertTrue(out.contains("> link e_billno 0\n  [cas_transferapply] form opens, EDIT") && out.contains("> link e_billno 1\n  [fca_autotranslog] tip: 单据已删除"), out);
        // The last listing is filtered on every rule, so logs of other rules such as AT-R6 appear
        // too.
        String all = out.substring(out.lastIndexOf("filters [autotrans in ["));
        assertTrue(all.contains("AT-R6") && all.contains("AT-L1"), all);
        // once its rule is deleted, a log says so on its form and in its list
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("fca_autotrans"), new Object[]{1356L});
        out = noError(run("open fca_autotranslog " + log("AT-L2").getPkValue(), "click autotrans", "list fca_autotranslog"));
        assertTrue(out.contains("> click autotrans\n  [fca_autotranslog] tip: 单据已删除"), out);
        // Finds the list row of AT-L2's log so the link can be clicked from the list.
        Matcher row = Pattern.compile("billlistap: +(\\d+): id=\\d+, autotrans=AT-L2,").matcher(out);
        assertTrue(row.find(), out);
        assertTrue(run("link autotrans " + row.group(1)).contains("[fca_autotranslog] tip: 单据已删除"));
    }

    @Test
    public void stopIsRefusedForAnIdleRuleByItsIdWhateverItsNumber() throws Exception {
        // Loads the data only: rule 1332 is running and 1333 is idle.
        noError(run("data " + DIR + "data.json"));
        DynamicObject running = BusinessDataServiceHelper.loadSingle(1332L, "fca_autotrans");
        DynamicObject idle = BusinessDataServiceHelper.loadSingle(1333L, "fca_autotrans");
        // The number is changed only in memory. Stop still refuses 1333 and only 1332 succeeds, so
        // the check goes by id.
        idle.set("number", "AT-R3X");
        OperationResult r = OperationServiceHelper.executeOperate("stop", "fca_autotrans", new DynamicObject[]{running, idle}, OperateOption.create());
        assertEquals("该方案已执行完成", r.getMessage());
        assertEquals(Arrays.asList((Object) 1332L), r.getSuccessPkIds());
        // On the form, the unsaved number AT-R3Y survives the refused stop.
        String out = noError(run("open fca_autotrans AT-R3", "set number AT-R3Y", "op stop"));
        assertTrue(out.contains("operation stop failed: 该方案已执行完成"), out);
        assertEquals("AT-R3Y", Forms.current().getModel().getValue("number"));
    }

    @Test
    public void rulesWithoutAGroupOrWithoutABankMasterInPayModeLogOnlyFailures() throws Exception {
        // Rule 1337 (AT-R6) has no account group: it logs zero of each and still ends in success.
        noError(run("data " + DIR + "data.json", "list fca_autotrans", "select 1337", "op autotrans", "select 1338", "op autotrans"));
        DynamicObject none = log("AT-R6");
        assertEquals("0个子账户上划成功，0个子账户上划失败。", none.getString("execdetl"));
        assertEquals("success", none.getString("execstatus"));
        // Rule 1338 (AT-R8) pays through the bank interface, but its master account lacks it, so
        // both rows fail with that reason. No down bill is made for group 1342 and no bill number
        // is logged.
        DynamicObject down = log("AT-R8");
        assertEquals("fail", down.getString("execstatus"));
        assertEquals(Arrays.asList("划拨设置配置的执行操作为'提交银企',该母账号未开通银企,无法自动划拨", "划拨设置配置的执行操作为'提交银企',该母账号未开通银企,无法自动划拨"),
                column(down, "entry", "detail"));
        assertEquals(0, load("fca_transdownbill", new QFilter("acctgrpid", "=", 1342L)).length);
        assertNull(column(down, "entry", "billno").get(0));
    }

    @Test
    public void execRunsTheOperationOfEachSavedRuleAsItsExecutor() {
        // User 1304 saves both rules and executes them from the list.
        noError(run("user 1304 1301", "data " + DIR + "data.json", "open fca_autotrans AT-E1", "op save", "open fca_autotrans AT-E2", "op save",
                "list fca_autotrans", "select 1361 1364", "op exec"));
        DynamicObject up = bill("fca_transupbill", 1362L);
        assertEquals(Arrays.asList(up.getString("billno")), column(log("AT-E1"), "entry", "billno"));
        // The bill's payer is 1305, the rule's executor, not the user who ran exec.
        assertEquals(1305L, up.getDynamicObjectCollection("entrys").get(0).getDynamicObject("payuser").getPkValue());
        // AT-E2 is a transfer rule: its logged e_billno finds exactly one transfer application.
        assertEquals(1, load("cas_transferapply", new QFilter("billno", "=", column(log("AT-E2"), "entry2", "e_billno").get(0))).length);
    }

    @Test
    public void downRunRefusesEveryRowThatTakesTheBillOverTheMasterAccountsAvailableAmount() {
        // Both rows of AT-E3 fail because each would take the down bill over the master account's
        // available amount, and no down bill is made for group 1370.
        noError(run("data " + DIR + "data.json", "list fca_autotrans", "select 1369", "op autotrans"));
        assertEquals(Arrays.asList("fail", "fail"), column(log("AT-E3"), "entry", "status"));
        assertEquals(0, load("fca_transdownbill", new QFilter("acctgrpid", "=", 1370L)).length);
    }
}
