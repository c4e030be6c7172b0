/*
 * Drives the fca_transtrategy form through console commands and checks both the printed text and
 * the stored data. The local run fails the test on any error line, value reads a field from the
 * model of Forms.current(), and stored asks the store whether a strategy with a given number
 * exists. Data is loaded once for the whole class, so strategies saved by one test stay in the
 * store for the others. Each test begins with the user command before it opens a form.
 */
package kd.tmc.fca.servicehelper.transtrategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Forms;
import kd.tmc.fca.servicehelper.ConsoleRun;

// Transfer strategy jobs through the fca_transtrategy form, as the console runs them; data ids 93xx.
public class TranStrategyJobsTest {

    // ConsoleRun, and no line printed an error
    private static String run(String... lines) {
        String text = ConsoleRun.run(lines);
        // A rejected save prints "operation save failed", not "error:", so expected validation
        // failures still get through this check.
        assertFalse(text.contains("error:"), text);
        return text;
    }

    private static Object value(String field) {
        // The result depends on which form the previous console commands left current.
        return Forms.current().getModel().getValue(field);
    }

    private static boolean stored(String number) {
        // True when at least one stored strategy has this number.
        return QueryServiceHelper.exists("fca_transtrategy", new QFilter[]{new QFilter("number", "=", number)});
    }

    @BeforeAll
    public static void data() throws Exception {
        // Runs once before all tests, not before each one.
        run("user 1 9301", "data servicehelper/src/test/resources/transtrategy/data.json");
    }

    @Test
    public void newStrategyTakesTheOrgsBaseCurrency() throws Exception {
        run("user 1 9301", "open fca_transtrategy");
        // The currency of a new strategy defaults to 9312, taken from org 9301.
        assertEquals(9312L, ((DynamicObject) value("currency")).getPkValue());
    }

    @Test
    public void usedStrategyListsItsEnabledGroupsAndSubAccountsAndLocksItsCurrency() throws Exception {
        String out = run("user 1 9301", "open fca_transtrategy TS93-UP");
        // TS93-UP is in use, so its currency is locked and the count label reports 2 groups and 3
        // sub-accounts.
        assertTrue(out.contains("disabled currency") && out.contains("count: text 共2个母子账户组，共3个子账户"), out);
        // One list row for each of the 2 enabled groups.
        assertEquals(2, Forms.current().<BillList>getControl("billlistap").getCurrentListAllRowCollection().size());
        out = run("select billlistap 1", "link bankacct_number 0 acctgroupbilllist", "back");
        // The link on row 0 of the group's account list opens bank account 9333 for viewing, and
        // the list is filtered on group 9362.
        assertTrue(out.contains("acctgroup = #9362") && out.contains("[bd_accountbanks] form opens, VIEW, bill 9333"), out);
        out = run("open fca_transtrategy TS93-IDLE");
        // TS93-IDLE is not used, so its count label is hidden and its currency stays editable.
        assertTrue(out.contains("hidden count") && !out.contains("disabled currency"), out);
    }

    @Test
    public void minimumsBelowTheInterestDeductionGoBackToZero() throws Exception {
        run("user 1 9301", "open fca_transtrategy", "set istransup true", "set transint 100");
        String out = run("set minupamt 20");
        // A minimum of 20 is below the interest deduction of 100, so it is set back to 0.
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) value("minupamt")));
        // indexOf equals lastIndexOf when "tip:" occurs at most once, so this also passes when no
        // tip is printed.
        assertEquals(out.indexOf("tip:"), out.lastIndexOf("tip:"), out);
        run("set minupamt 150", "set istransdown true", "set downway ispolish", "set mindownamt 40");
        // 150 is not below 100, so it is kept, while a down minimum of 40 under ispolish is set
        // back to 0.
        assertEquals(0, new BigDecimal("150").compareTo((BigDecimal) value("minupamt")));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) value("mindownamt")));
        run("set upway isupquota", "set minupamt 20");
        // Under isupquota the same 20 is kept, so the reset applies only to the other way.
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) value("minupamt")));
    }

    @Test
    public void saveChecksTheStrategyRules() throws Exception {
        String out = run("user 1 9301", "open fca_transtrategy", "set number TS93-S1", "set istransdown true",
                "set downway ispolish", "op save");
        // Under ispolish the minimum balance (solidbal) is required and must be above 0, so the
        // save is refused and nothing is stored.
        assertTrue(out.contains("operation save failed: 保存失败,最小余额必录,且大于0；"), out);
        assertFalse(stored("TS93-S1"));
        run("set solidbal 500", "op save");
        assertTrue(stored("TS93-S1"));
        out = run("op save", "open fca_transtrategy", "set number TS93-S1", "set istransup true", "op save");
        // Saving the stored record again succeeds, while a new form that reuses the number TS93-S1
        // is refused as a duplicate.
        assertTrue(out.contains("operation save done") && out.contains("operation save failed: \"编码\"已存在；\n"), out);
        // saved together, each strategy is checked
        DynamicObject idle = BusinessDataServiceHelper.loadSingle(9353L, "fca_transtrategy");
        idle.set("istransup", false);
        OperationResult r = OperationServiceHelper.executeOperate("save", "fca_transtrategy",
                new DynamicObject[]{BusinessDataServiceHelper.loadSingle(9351L, "fca_transtrategy"), idle}, OperateOption.create());
        // The whole message is this single text, so 9351 passes and only the idle strategy, now
        // with neither direction enabled, reports an error.
        assertEquals("保存失败,未启用上划或下拨策略；", r.getMessage());
    }

    @Test
    public void aSavedStrategyIsOfferedOnAnAccountGroupsRow() throws Exception {
        run("user 1 9301", "open fca_transtrategy", "set number TS93-NEW", "set istransup true", "set upway isfullamt", "op save");
        String out = run("open fca_acctgroup TS93-G1", "f7 transtrategy 0");
        // The search starts at the F7 listing and matches the number at a line end, so a TS93-NEW
        // printed elsewhere in the output does not count.
        assertTrue(out.substring(out.indexOf("F7 transtrategy")).contains(" TS93-NEW\n"), out);
    }
}
