/*
 * Drives the account group form, list and save operation through console scripts, then asserts on
 * the captured output and on the form model or stored groups left afterwards. Each script reloads
 * the same data ids, so tests do not depend on each other's order. script() fails a test at once
 * if the output holds an error line. Assertions on Forms.current() read the form model after the
 * script has finished.
 */
package kd.tmc.fca.servicehelper.acctgroup;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Forms;
import kd.tmc.fca.servicehelper.ConsoleRun;

// Account group jobs, each by its console script in src/test/resources/acctgroup (data ids 71xx, reloaded by each script).
public class AcctGroupJobsTest {

    /**
     * A relative path, resolved against the working directory, so the tests must run from the
     * directory that holds servicehelper.
     */
    private static final String DIR = "servicehelper/src/test/resources/acctgroup/";

    private static String script(String name) throws Exception {
        return noError(ConsoleRun.script(DIR + name));
    }

    // the console printed no failed line
    private static String noError(String text) {
        // The match includes the newline and the two-space indent, so an "error: " text elsewhere
        // in a line, which several tests below expect, does not trip it.
        assertFalse(text.contains("\n  error: "), text);
        return text;
    }

    /**
     * Counts occurrences of part, read as a regex: with limit -1 trailing empty pieces are kept,
     * so "a-b-".split("-", -1) gives three pieces and a count of 2, where the default limit drops
     * the last piece and gives 1.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    /**
     * Primary keys of one base-data field down the rows of an entry, in row order, with null for
     * rows where the field is empty.
     */
    private static List<Object> column(DynamicObject group, String entry, String field) {
        return group.getDynamicObjectCollection(entry).stream()
                .map(r -> r.getDynamicObject(field) == null ? null : r.getDynamicObject(field).getPkValue()).collect(Collectors.toList());
    }

    /**
     * null when no group has that id, as the check on the deleted group expects.
     */
    private static DynamicObject group(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "fca_acctgroup");
    }

    @Test
    public void headerChangesAskOnceThenClearTheRowsAndNarrowThePickers() throws Exception {
        String out = script("header.txt");
        assertEquals(3, count(out, "confirm: 修改后将清空并刷新已有数据"), out);
        // After the company change, the parent account picker is filtered to the new company and
        // the currency picker to a single id.
        assertTrue(out.contains("F7 accountbank lists bd_accountbanks filters [(((company = 7102)") && out.contains("company = #7102 AG-NORTH")
                && out.contains("F7 currency lists bd_currency filters [id in [7112]]") && out.contains("currency = #7111 AGC"), out);
        assertTrue(out.contains("fields: managemode=portal_acct, id=7171, number=AG-G1, name=Head yuan group, company=#7102 AG-NORTH North unit, "
                + "accountbank=#7129 AG-P4 North yuan pool, currency=#7111 AGC Yuan AG, enable=true"), out);
        // Back on the first company, the currency picker offers two ids again, and the model's
        // currency stays at 7112.
        assertTrue(out.contains("company = #7101 AG-HQ") && out.contains("F7 currency lists bd_currency filters [id in [7111, 7112]]"), out);
        assertEquals(7112L, ((DynamicObject) Forms.current().getModel().getValue("currency")).getPkValue());
    }

    @Test
    public void noKeepsTheManagementModeAndYesClearsTheRows() throws Exception {
        String out = script("mode.txt");
        assertTrue(out.contains("> show managemode\n  [fca_acctgroup] managemode = portal_acct"), out);
        // The form ends with a management mode different from the portal_acct shown earlier, and
        // with no entry rows.
        assertEquals("income_twoline", Forms.current().getModel().getValue("managemode"));
        assertEquals(0, Forms.current().getModel().getEntryEntity("entrys").size());
    }

    @Test
    public void rowPickersFollowTheRowAndAnAccountChangeClearsItsRow() throws Exception {
        String out = script("rows.txt");
        assertTrue(out.contains("error: 请先选择银行账户"), out);
        // The same autotransup picker excludes dosubmitbei in one row and not in the other, so its
        // list shrinks from two choices to one.
        assertTrue(out.contains("F7 autotransup lists fca_autotrans filters [((type = transup) and (enable = 1)) and (opername != dosubmitbei)]\n"
                + "  [fca_acctgroup]   #7161 AG-AU1 Daily up\n> set"), out);
        assertTrue(out.contains("F7 autotransup lists fca_autotrans filters [(type = transup) and (enable = 1)]\n"
                + "  [fca_acctgroup]   #7161 AG-AU1 Daily up\n  [fca_acctgroup]   #7162 AG-AU2 Up to bank\n> f7 inneracct 0"), out);
        assertTrue(out.contains("(company = 7102)]\n  [fca_acctgroup]   #7141 AG-IN1"), out);
        assertTrue(out.contains("(accttype = out)) and (bank.bank_cate.number != BC-9999)]\n  [fca_acctgroup]   #7133 AG-S2 South expense\n"
                + "  [fca_acctgroup]   #7138 AG-S5 South payroll\n> addrow"), out);
        // The account set on the entrys row also appears on the second row of the inner tab.
        assertTrue(out.contains("entrys[0]: bankacct=#7139 AG-S6 North spare, id=") && out.contains("tbl_in[1]: bankacct_in=#7139 AG-S6 North spare\n"), out);
    }

    @Test
    public void batchFillWritesTheChosenRowsAndReportsTheRowsWithoutBankInterface() throws Exception {
        String out = script("batch.txt");
        // Two refusals: nothing selected, and confirming with empty content.
        assertTrue(out.contains("error: 请至少选择一行数据") && out.contains("operation btnok failed: 批量录入内容不能为空"), out);
        assertTrue(out.contains("entrys: row 2 deleted\n"), out);
        // Of two rows, one is set and one fails and is reported by its row number; a later run
        // sets both.
        assertTrue(out.contains("title=共操作分录2行，成功1行，失败1行") && out.contains("第2行，设置失败"), out);
        assertTrue(out.contains("entrys[0]: autotransup = #7162 AG-AU2 Up to bank\n  [fca_acctgroup] entrys[1]: autotransup = \n"), out);
        assertTrue(out.contains("success: 共操作分录2行，成功2行，失败0行"), out);
        // The chosen outward auto-transfer ends up on row 0 of the model.
        assertEquals(7164L, ((DynamicObject) Forms.current().getModel().getValue("autotransdown_out", 0)).getPkValue());
    }

    @Test
    public void savingTwoLineGroupMergesTheTabsAndOpeningSplitsThemWithInnerAccounts() throws Exception {
        String out = script("save.txt");
        // A sub-account already used in another group is refused on save, and the message names
        // that group and its number.
        assertTrue(out.contains("operation save failed: 保存失败，子账户银行账号：AG-S1 币别：Yuan AG，已被指定为母子账户组Head yuan group（编号：AG-G1）"), out);
        DynamicObject g = group(7172L);
        // The stored rows keep this order, with an inner account only on the middle one.
        assertEquals(java.util.Arrays.asList(7134L, 7139L, 7138L), column(g, "entrys", "bankacct"));
        assertEquals(java.util.Arrays.asList(null, 7142L, null), column(g, "entrys", "inneracct"));
        DynamicObjectCollection in = Forms.current().getModel().getEntryEntity("tbl_in");
        // Reopened, the stored rows split into two rows on the inner tab and one on the outer tab.
        assertEquals(2, in.size());
        assertEquals(7142L, in.get(1).getDynamicObject("inneracct_in").getPkValue());
        assertEquals(1, Forms.current().getModel().getEntryEntity("tbl_out").size());
    }

    @Test
    public void groupListLinksRowsAndDeletesDisablesAndEnablesFromTheCards() throws Exception {
        String out = script("list.txt");
        // Cuts the output between the two filter lines, so the check sees only the company
        // choices.
        String choices = out.substring(out.indexOf("filter company.name"), out.indexOf("filter currency.name"));
        assertTrue(choices.contains("7101") && choices.contains("7102") && !choices.contains("7103"), choices);
        assertTrue(out.contains("[bd_accountbanks] form opens, VIEW, bill 7132") && out.contains("[fca_transtrategy] form opens, VIEW, bill 7151")
                && out.contains("[fca_autotrans] form opens, VIEW, bill 7163") && out.contains("[fca_acctgroup] form opens, EDIT, bill 7171"), out);
        assertTrue(out.contains("error: 已存在母账户和币别相同的启用账户组，不能启用") && out.contains("confirm: 确定停用账户组 Head two-line group 吗？")
                && out.contains("error: 请在卡片中选择要删除的账户组") && out.contains("success: 删除成功"), out);
        // After the script, 7171 and 7172 are disabled, 7173 is enabled and 7174 is deleted.
        assertFalse(group(7171L).getBoolean("enable"));
        assertFalse(group(7172L).getBoolean("enable"));
        assertTrue(group(7173L).getBoolean("enable"));
        assertNull(group(7174L));
    }

    @Test
    public void saveRefusesEmptyRowsRepeatedAccountsAForeignParentAndATakenParentCurrency() throws Exception {
        // Loads the group data without a script, because this test saves through
        // OperationServiceHelper itself.
        noError(run("data " + DIR + "data.json"));
        // Each case reloads the group, so edits from the previous case do not carry over.
        DynamicObject g = group(7171L);
        g.getDynamicObjectCollection("entrys").clear();
        assertEquals("保存失败，子账户信息不能为空", save(g).getMessage());
        g = group(7171L);
        // Sets the field by id; the message is expected to report AG-S2 as repeated.
        g.getDynamicObjectCollection("entrys").addNew().set("bankacct", 7133L);
        assertTrue(save(g).getMessage().contains("AG-S2 重复"));
        g = group(7171L);
        g.set("accountbank", 7136L);
        assertEquals("保存失败，母账户资金组织和银行账号的申请公司不一致", save(g).getMessage());
        g = group(7173L);
        // Enabling 7173 clashes with another enabled group on the same parent and currency; moving
        // it to another parent and currency lets it save.
        g.set("enable", true);
        assertEquals("保存失败，该母账户银行账号+币别已存在可用状态的母子账户组", save(g).getMessage());
        g.set("accountbank", 7135L);
        g.set("currency", 7112L);
        assertTrue(save(g).isSuccess());
        // saved together, each group is checked; one without a company skips only its own checks
        DynamicObject free = group(7172L);
        free.set("company", null);
        g = group(7171L);
        g.getDynamicObjectCollection("entrys").addNew().set("bankacct", 7133L);
        OperationResult r = OperationServiceHelper.executeOperate("save", "fca_acctgroup", new DynamicObject[]{free, g}, OperateOption.create());
        assertTrue(r.getMessage().contains("AG-S2 重复"), r.getMessage());
    }

    private static OperationResult save(DynamicObject g) {
        return OperationServiceHelper.executeOperate("save", "fca_acctgroup", new DynamicObject[]{g}, OperateOption.create());
    }
}
