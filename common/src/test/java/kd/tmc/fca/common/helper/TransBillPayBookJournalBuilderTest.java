/*
 * Builds cashier journal entries from a saved up-transfer bill and checks the one that results.
 * The bill has a paid online row of 1200 and an unpaid row of 99. Only the paid row should yield a
 * journal, a debit whose fields come from the bill, the row and the company that owns the
 * sub-account.
 */
package kd.tmc.fca.common.helper;

import static kd.tmc.fca.common.helper.FcaTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

public class TransBillPayBookJournalBuilderTest {

    @Test
    public void paidRowsOfAnUpBillBecomeDebitJournals() {
        DynamicObject currency = currency();
        DynamicObject head = org("head office");
        DynamicObject parent = account(head, currency, true);
        DynamicObject sub = account(org("branch office"), currency, true);
        // Saved before the bill; the last assertion expects this item's id on the journal entry.
        DynamicObject item = save("cas_fundflowitem", "number", "CF1.02.05.01", "name", "up");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fca_transupbill");
        bill.set("billno", "UP-001");
        bill.set("company", head);
        bill.set("accountbank", parent);
        bill.set("currency", currency);
        bill.set("createtime", new Date());
        // The bill date carries a time of day; the journal's business date is expected to drop it
        // and keep midnight of the same day.
        bill.set("transbilldate", new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 30).getTime());
        DynamicObject paid = bill.getDynamicObjectCollection("entrys").addNew();
        paid.set("subacct", sub);
        paid.set("transamt", new BigDecimal("1200"));
        paid.set("paystatus", FcaTransPayStatusEnum.PAYSUCCESS.getValue());
        paid.set("paychanel", FcaTransPayChanEnum.ONLINE.getValue());
        DynamicObject open = bill.getDynamicObjectCollection("entrys").addNew();
        open.set("subacct", sub);
        open.set("transamt", new BigDecimal("99"));
        open.set("paystatus", FcaTransPayStatusEnum.INIT.getValue());
        SaveServiceHelper.save(new DynamicObject[]{bill});

        List<JournalInfo> journals = TransBillPayBookJournalBuilder.doJournalInfoList(bill, null);

        // The row of 99, still at initial pay status, gives no journal.
        assertEquals(1, journals.size());
        JournalInfo journal = journals.get(0);
        assertEquals(0, new BigDecimal("1200").compareTo(journal.getDebitAmount()));
        assertEquals(1, journal.getDirection());
        // The ONLINE channel value is expected to appear on the journal as onlinebank.
        assertEquals("onlinebank", journal.getPaychannel());
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 5).getTime(), journal.getBizDate());
        // The opposite unit is the name of the org that owns the sub-account, not the bill's own
        // company.
        assertEquals("branch office", journal.getOppUnit());
        assertEquals(bill.getPkValue(), journal.getSourceBillId());
        assertEquals(item.getPkValue(), journal.getEntry().get(0).getFundFlowItemId());
    }
}
