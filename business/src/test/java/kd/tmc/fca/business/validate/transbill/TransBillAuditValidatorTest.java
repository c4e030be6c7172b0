/*
 * Checks the audit validator for transfer-down bills against three rules: the bill must be in
 * submit status, the parent account (accountbank) must not be frozen, and an entry's sub-account
 * must not be closed. A frozen sub-account, unlike a frozen parent, is expected to pass. All
 * accounts and bills are saved first, then run validates the five bills in one batch and returns
 * messages keyed by bill primary key.
 */
package kd.tmc.fca.business.validate.transbill;

import static java.util.Arrays.asList;
import static kd.tmc.fca.business.validate.ValidatorRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BankAcctStatusEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

public class TransBillAuditValidatorTest {

    /**
     * Gives each account made by account() a distinct number. It starts at zero for each test
     * instance.
     */
    private int seq;

    @Test
    public void downBillNeedsSubmitStatusAnOpenParentAndNoClosedSubAccount() {
        DynamicObject currency = save("bd_currency", "number", "CNY", "name", "CNY", "amtprecision", 2);
        DynamicObject company = save("bos_org", "number", "head", "name", "head");
        // parent and sub get a null acctstatus, which the validator treats as usable, as "ok"
        // shows.
        DynamicObject parent = account(company, null);
        DynamicObject sub = account(company, null);
        DynamicObject frozen = account(company, BankAcctStatusEnum.FREEZE.getValue());
        DynamicObject closed = account(company, BankAcctStatusEnum.CLOSED.getValue());
        // "saved" differs from "ok" only in bill status, so its single message comes from the
        // status rule.
        DynamicObject saved = bill(BillStatusEnum.SAVE, company, currency, parent, sub);
        DynamicObject ok = bill(BillStatusEnum.SUBMIT, company, currency, parent, sub);
        DynamicObject frozenSub = bill(BillStatusEnum.SUBMIT, company, currency, parent, frozen);
        DynamicObject frozenParent = bill(BillStatusEnum.SUBMIT, company, currency, frozen, sub);
        DynamicObject closedSub = bill(BillStatusEnum.SUBMIT, company, currency, parent, closed);

        Map<Object, List<String>> messages = run(new TransBillAuditValidator(), "fca_transdownbill", "audit",
                saved, ok, frozenSub, frozenParent, closedSub);
        assertEquals(asList("Error: 只有已提交状态单据才能审核。"), messages.get(saved.getPkValue()));
        assertNull(messages.get(ok.getPkValue()));
        // A frozen sub-account is not an audit error here, while a frozen parent is (next
        // assertion).
        assertNull(messages.get(frozenSub.getPkValue()));
        // The message embeds the account's bankaccountnumber. account() sets it to the generated
        // number: parent, sub, frozen and closed are created third to sixth... no, first to
        // fourth, so frozen is "62283" and closed is "62284".
        assertEquals(asList("Error: 母账户（" + frozen.getString("bankaccountnumber") + "）账户状态为冻结，无法操作！"),
                messages.get(frozenParent.getPkValue()));
        assertEquals(asList("Error: 子账户（" + closed.getString("bankaccountnumber") + "）账户状态为已销户，无法操作！"),
                messages.get(closedSub.getPkValue()));
    }

    private DynamicObject account(DynamicObject company, String status) {
        // Pre-increment makes the first account "62281". number, bankaccountnumber and name all
        // share the value.
        String number = "6228" + (++seq);
        return save("bd_accountbanks", "number", number, "bankaccountnumber", number, "name", number,
                "company", company, "acctstatus", status);
    }

    /**
     * Builds and saves one transfer-down bill with a single online entry row of 100. The row
     * amount matches the header amount, its pay status is init and its state is normal. Only the
     * status and the two accounts vary between the test's bills.
     */
    private static DynamicObject bill(BillStatusEnum status, DynamicObject company, DynamicObject currency,
                                      DynamicObject acct, DynamicObject subAcct) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fca_transdownbill");
        bill.set("billstatus", status.getValue());
        bill.set("company", company);
        bill.set("currency", currency);
        bill.set("accountbank", acct);
        bill.set("amount", new BigDecimal("100"));
        DynamicObject row = bill.getDynamicObjectCollection("entrys").addNew();
        row.set("subacct", subAcct);
        row.set("transamt", new BigDecimal("100"));
        row.set("paychanel", FcaTransPayChanEnum.ONLINE.getValue());
        row.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
        row.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
        // Saving gives the bill the primary key that the messages map is keyed by.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }
}
