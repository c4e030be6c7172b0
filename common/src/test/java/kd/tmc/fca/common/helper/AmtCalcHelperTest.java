/*
 * Tests AmtCalcHelper's suggested amounts. Transfer-up amounts come from a bank balance,
 * transfer-down amounts from a journal book balance, and paying and available amounts from open
 * transfer entry rows. Fixtures come from FcaTestData. Each strategy is built in memory, not
 * saved, and changed between assertions, so each assertion depends on the set calls before it.
 */
package kd.tmc.fca.common.helper;

import static kd.tmc.fca.common.helper.FcaTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaDownWayEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.enums.FcaUpWayEnum;

public class AmtCalcHelperTest {

    /**
     * Instance fields, so each test method gets its own currency and organization.
     */
    private final DynamicObject currency = currency();
    private final DynamicObject org = org("sub");

    /**
     * Takes alternating key and value arguments and sets them on an unsaved strategy.
     */
    private static DynamicObject strategy(Object... keyValues) {
        DynamicObject stratg = BusinessDataServiceHelper.newDynamicObject("fca_transtrategy");
        for (int i = 0; i < keyValues.length; i += 2) {
            stratg.set((String) keyValues[i], keyValues[i + 1]);
        }
        return stratg;
    }

    private static void assertAmt(String expected, BigDecimal actual) {
        // compareTo rather than equals, so a difference in scale such as 3500 against 3500.00
        // still passes.
        assertEquals(0, new BigDecimal(expected).compareTo(actual), expected + " <> " + actual);
    }

    @Test
    public void transUpTakesTheExcessOverTheMinimumInWholeIntervals() {
        DynamicObject acct = account(org, currency, true, "miniacctlimit", new BigDecimal("1200"));
        bankBalance(acct, currency, "5000");
        DynamicObject stratg = strategy("istransup", true, "upway", FcaUpWayEnum.ISFULLAMT.getValue(),
                "transint", "500", "minupamt", BigDecimal.ZERO);
        // The balance above the minimum is 5000 - 1200 = 3800, rounded down to whole 500 steps,
        // giving 3500.
        assertAmt("3500", AmtCalcHelper.getBillTransUpRefTransAmt(acct, currency.getPkValue(), stratg));
        stratg.set("transint", "");
        // A blank interval means no rounding, so the full 3800 is suggested.
        assertAmt("3800", AmtCalcHelper.getBillTransUpRefTransAmt(acct, currency.getPkValue(), stratg));
        stratg.set("minupamt", new BigDecimal("4000"));
        // 3800 is below the 4000 minimum up amount, so nothing is transferred.
        assertAmt("0", AmtCalcHelper.getBillTransUpRefTransAmt(acct, currency.getPkValue(), stratg));
        stratg.set("upway", FcaUpWayEnum.ISUPQUOTA.getValue());
        stratg.set("upquotaamt", new BigDecimal("3000"));
        // Quota mode ignores the balance and suggests upquotaamt, 3000, since it is not below the
        // 4000 minimum.
        assertAmt("3000", AmtCalcHelper.getBillTransUpRefTransAmt(acct, currency.getPkValue(), stratg));
        stratg.set("istransup", false);
        // With istransup off, every other setting is ignored and the result is 0.
        assertAmt("0", AmtCalcHelper.getBillTransUpRefTransAmt(acct, currency.getPkValue(), stratg));
    }

    @Test
    public void transDownTopsTheBookBalanceUpToTheFixedBalance() {
        DynamicObject acct = account(org, currency, false);
        journal(acct, currency, "1300");
        DynamicObject stratg = strategy("istransdown", true, "downway", FcaDownWayEnum.ISPOLISH.getValue(),
                "solidbal", new BigDecimal("2000"), "transint", "500", "mindownamt", BigDecimal.ZERO);
        // The shortfall is 2000 - 1300 = 700, rounded up to a whole 500 step, giving 1000.
        assertAmt("1000", AmtCalcHelper.getBillTransDownRefTransAmt(acct, currency.getPkValue(), stratg));
        stratg.set("mindownamt", new BigDecimal("1500"));
        // A minimum down amount above the computed 1000 raises the suggestion to 1500.
        assertAmt("1500", AmtCalcHelper.getBillTransDownRefTransAmt(acct, currency.getPkValue(), stratg));
        journal(acct, currency, "700");
        // A second journal of 700 brings the book balance to 2000, so there is no shortfall and
        // the minimum is not applied.
        assertAmt("0", AmtCalcHelper.getBillTransDownRefTransAmt(acct, currency.getPkValue(), stratg));
    }

    @Test
    public void availableAmountSubtractsOpenTransferEntriesAndTheMinimum() {
        DynamicObject acct = account(org, currency, false, "overamt", new BigDecimal("200"), "miniacctlimit", new BigDecimal("100"));
        save("ifm_accountbalance", "accountbank", acct, "amount", new BigDecimal("1000"), "bizdate", new java.util.Date());
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fca_transupbill");
        bill.set("billstatus", BillStatusEnum.SUBMIT.getValue());
        bill.set("currency", currency);
        addEntry(bill, acct, "300", FcaTransPayStatusEnum.INIT, FcaTransDetailStatusEnum.NORMAL);
        addEntry(bill, acct, "50", FcaTransPayStatusEnum.PAYSUCCESS, FcaTransDetailStatusEnum.NORMAL);
        addEntry(bill, acct, "70", FcaTransPayStatusEnum.INIT, FcaTransDetailStatusEnum.DISCARD);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{bill});

        // Only the 300 row counts: the 50 row has already paid successfully and the 70 row is
        // discarded.
        assertAmt("300", AmtCalcHelper.getC2_PayingAmt(acct, (Long) currency.getPkValue(), false));
        assertAmt("0", AmtCalcHelper.getC2_PayingAmt(acct, (Long) currency.getPkValue(), true));
        // 1000 + 200 - 300 - 100
        assertAmt("800", AmtCalcHelper.getAM2Total(acct, currency.getPkValue(), false));
    }

    /**
     * Adds an entry row for acct to the bill, with the amount, pay status and detail state under
     * test.
     */
    private static void addEntry(DynamicObject bill, DynamicObject acct, String amt, FcaTransPayStatusEnum payStatus, FcaTransDetailStatusEnum state) {
        DynamicObject entry = bill.getDynamicObjectCollection("entrys").addNew();
        entry.set("subacct", acct);
        entry.set("transamt", new BigDecimal(amt));
        entry.set("paystatus", payStatus.getValue());
        entry.set("state", state.getValue());
    }
}
