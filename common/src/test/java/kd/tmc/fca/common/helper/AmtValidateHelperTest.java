/*
 * Checks AmtValidateHelper against records saved through FcaTestData: the amount check on one
 * account with an overdraft strategy, the rule for which transfer rows get checked, and the lookup
 * of a sub-account's strategy and inner account. Each test saves its own currency, orgs and
 * accounts, so no test depends on another's records. The amount test reads the Pair as a status
 * and a message, and moves the same account through all three statuses by changing only the amount
 * and the pay flag.
 */
package kd.tmc.fca.common.helper;

import static kd.tmc.fca.common.helper.FcaTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;
import kd.tmc.fca.common.helper.AmtValidateHelper.ValidStatus;

public class AmtValidateHelperTest {

    @Test
    public void overdraftCheckWeighsBalanceOverdraftPayingAndMinimum() {
        DynamicObject currency = currency();
        // balance 1000, overdraft 500, paying 200, minimum 100: am1 = 700, am2 = 1200
        DynamicObject acct = account(org("payer"), currency, true, "overamt", new BigDecimal("500"),
                "miniacctlimit", new BigDecimal("100"), "isoverworn", true);
        bankBalance(acct, currency, "1000");
        // An in-progress payment of 200 from the account; the expected figures subtract it from
        // the balance: 1000 - 200 - 100 = 700, and 700 + 500 overdraft = 1200.
        save("cas_paybill", "payeracctbank", acct, "currency", currency, "isdiffcur", false, "iswaitsche", false,
                "billstatus", BillStatusEnum.BEING.getValue(), "actpayamt", new BigDecimal("200"));

        // 600 stays within 700, the amount available without overdraft, so no question is raised.
        assertEquals(ValidStatus.SUCCESS, check(acct, "600", currency, true).getLeft());
        Pair<ValidStatus, String> inLimit = check(acct, "800", currency, true);
        // 800 is above 700 but within 1200, so the test expects a confirmation whose message names
        // the account number and shows 700 with the currency sign and its two decimals.
        assertEquals(ValidStatus.CONFIRM, inLimit.getLeft());
        assertTrue(inLimit.getRight().contains(acct.getString("bankaccountnumber")), inLimit.getRight());
        assertTrue(inLimit.getRight().contains("¥700.00"), inLimit.getRight());
        // 1300 exceeds even 1200, so a payment is refused, while the same amount with isPay false
        // only asks for confirmation.
        assertEquals(ValidStatus.ERROR, check(acct, "1300", currency, true).getLeft());
        assertEquals(ValidStatus.CONFIRM, check(acct, "1300", currency, false).getLeft());
    }

    private static Pair<ValidStatus, String> check(DynamicObject acct, String amt, DynamicObject currency, boolean isPay) {
        // Passes null as the fourth argument in every call here.
        return AmtValidateHelper.isValid(acct, new BigDecimal(amt), currency, null, isPay);
    }

    @Test
    public void onlyOpenRowsOfTheOperationsChannelAreChecked() {
        // The bill is never saved; the new row alone is handed to needValidate.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("fca_transupbill").getDynamicObjectCollection("entrys").addNew();
        row.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
        row.set("paystatus", FcaTransPayStatusEnum.PAYFAIL.getValue());
        row.set("paychanel", FcaTransPayChanEnum.BEI.getValue());
        // A failed payment on a normal row is checked with no operation key and for barpaybei, but
        // not for barpayconfirm, so the key narrows which rows count.
        assertTrue(AmtValidateHelper.needValidate(row, null));
        assertTrue(AmtValidateHelper.needValidate(row, "barpaybei"));
        assertFalse(AmtValidateHelper.needValidate(row, "barpayconfirm"));
        row.set("paystatus", FcaTransPayStatusEnum.PAYSUCCESS.getValue());
        // A row already paid is not checked again, and a discarded row is skipped even while its
        // pay status is initial.
        assertFalse(AmtValidateHelper.needValidate(row, null));
        row.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
        row.set("state", FcaTransDetailStatusEnum.DISCARD.getValue());
        assertFalse(AmtValidateHelper.needValidate(row, null));
    }

    @Test
    public void subAccountFindsItsGroupStrategyAndInnerAccount() {
        DynamicObject currency = currency();
        DynamicObject company = org("head");
        DynamicObject parent = account(company, currency, true);
        DynamicObject sub = account(org("branch"), currency, true);
        DynamicObject stratg = save("fca_transtrategy", "currency", currency, "istransup", true);
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("fca_acctgroup");
        group.set("company", company);
        group.set("accountbank", parent);
        group.set("currency", currency);
        group.set("enable", true);
        DynamicObject entry = group.getDynamicObjectCollection("entrys").addNew();
        entry.set("bankacct", sub);
        entry.set("transtrategy", stratg);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{group});
        DynamicObject inner = BusinessDataServiceHelper.newDynamicObject("ifm_inneracct");
        inner.set("number", "IN-1");
        inner.getDynamicObjectCollection("relationacc").addNew().set("fbasedataid", sub);
        inner.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[]{inner});

        // The sub-account's strategy comes from its row in the enabled group, and its inner
        // account from the relation and currency saved above; the parent has no linked inner
        // account and yields null.
        assertEquals(stratg.getPkValue(), AmtValidateHelper.getTransStratgBySubAcct(sub, currency).getPkValue());
        assertEquals("IN-1", TransBillHelper.getSubInnerAcct(sub, currency).getString("number"));
        assertEquals(null, TransBillHelper.getSubInnerAcct(parent, currency));
    }
}
