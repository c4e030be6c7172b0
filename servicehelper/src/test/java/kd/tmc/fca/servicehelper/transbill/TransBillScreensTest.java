/*
 * Plays the transfer bill list, the control center form and the portal card through console
 * commands and checks the printed text. Each test begins with start, which logs a user in and
 * loads center.json, and the data then changes as the commands run, so later counts in a test
 * follow from earlier commands.
 */
package kd.tmc.fca.servicehelper.transbill;

import static kd.tmc.fca.servicehelper.ConsoleRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.Test;


// The transfer bill list, the control center and the portal card, played on the console. User 8600 sees the
// NORTH company (8601) only; user 8610 holds only the up-request item of the control center.
public class TransBillScreensTest {

    /**
     * Logs the given user in with 8601 as the second argument, loads center.json and returns the
     * console text.
     */
    private static String start(String user) {
        return run("user " + user + " 8601", "data servicehelper/src/test/resources/transbill/center.json");
    }

    @Test
    public void listNewAsksAboutPendingApplyBillsAndRefreshesAfterPay() {
        start("8600");
        // With apply bills pending, new on the up list asks first: the prompt says the user has 2
        // unprocessed up-transfer apply tasks.
        String s = run("list fca_transupbill", "click tblnew");
        assertTrue(s.contains("您名下有2个未处理的上划申请任务"), s);
        // Yes leads to the apply bill list instead of a new form.
        assertTrue(run("confirm yes").contains("[fca_applytransupbill] list opens"));
        run("back", "click tblnew");
        // No goes on to the new up bill.
        assertTrue(run("confirm no").contains("[fca_transupbill] form opens, ADDNEW"));
        run("back");
        // a paying bill fails validation: no refresh; an audited one: the plug-in refreshes after the host
        s = run("select 8644", "click barpayconfirm", "set paydate 2026-12-01", "click btnok");
        // No refresh line appears because the failed validation stops the operation before any
        // list refresh.
        assertTrue(s.contains("barpayconfirm failed") && !s.contains("billlistap: fca_transupbill filters"), s);
        s = run("select 8643", "click barpayconfirm", "set paydate 2026-12-01", "click btnok");
        // Three pieces from split means the filter line was printed twice, once by the host and
        // once by the plug-in, as in "a F b F c".
        assertEquals(3, s.split("billlistap: fca_transupbill filters").length, s);
        // no apply bill visible: the new goes through
        start("8610");
        // 8610 sees no apply bill, so no prompt comes up.
        assertTrue(run("list fca_transdownbill", "click tblnew").contains("[fca_transdownbill] form opens, ADDNEW"));
    }

    @Test
    public void controlCenterCountsOpensListsAndRecountsOnTick() {
        start("8600");
        // Opening the center prints one text line for each counter, and the loop checks each
        // expected count for 8600.
        String s = run("open fca_control_index");
        for (String c : new String[]{"uprequestnum: text 2", "downrequestnum: text 1", "uptempnum: text 1", "upsubmittednum: text 1",
                "upaudittednum: text 2", "downtempnum: text 1", "downaudittednum: text 2", "transferrequestnum: text 2",
                "transfertempnum: text 1", "transferaudittednum: text 2"}) {
            assertTrue(s.contains(c), c);
        }
        s = run("click upaudittednum");
        // The audited counter filters on statuses C and P, so UP-3 and UP-4 show and UP-1 does
        // not.
        assertTrue(s.contains("filters [billstatus in [C, P]]") && s.contains("UP-3") && s.contains("UP-4") && !s.contains("UP-1"), s);
        // Unsubmitting 8642 takes one bill from submitted back to temporary, and the tick
        // recounts: submitted goes from 1 to 0 and temporary from 1 to 2.
        s = run("back", "click upsubmittednum", "select 8642", "op unsubmit", "back", "tick");
        assertTrue(s.contains("upsubmittednum: text 0") && s.contains("uptempnum: text 2"), s);
        assertTrue(run("click btn_transup_addnew").contains("[fca_transupbill] form opens, ADDNEW"));
    }

    @Test
    public void upRequestCounterOpensWithTheUpPermission() {
        start("8610");
        String s = run("open fca_control_index", "click uprequestnum");
        assertTrue(s.contains("uprequestnum: text 2") && s.contains("[fca_applytransupbill] list opens"), s);
        // The down counter needs a permission 8610 lacks, so it prints an FcaException error
        // instead of opening a list.
        assertTrue(run("back", "click downrequestnum").contains("error: kd.tmc.fca.common.exception.FcaException"));
    }

    @Test
    public void portalCardCountsOnlyVisibleCompanies() {
        start("8600");
        // The card counts bills of companies the user can see: 2 for 8600 and 0 for 8610 on the
        // same data.
        assertTrue(run("card fca_indexcard").contains("fca_transupbill: 2 bills"));
        start("8610");
        assertTrue(run("card fca_indexcard").contains("fca_transupbill: 0 bills"));
    }
}
