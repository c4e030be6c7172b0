/*
 * Checks the bank-transfer path on one up bill with four entries, of which two qualify: the third
 * has pay status INIT and the fourth the online channel. It then checks payment direction,
 * grouping into one bank bill, the summed amount, entry links and the copy of empty fields.
 */
package kd.tmc.fca.business.ebservice;

import static kd.tmc.fca.business.validate.ValidatorRun.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.service.ebservice.bean.TransInfo;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

public class TransInfoFactoryTest {

    /**
     * Every entry gets normal state, so only pay status and channel vary between rows.
     */
    private static void entry(DynamicObject bill, DynamicObject subAcct, String amt, FcaTransPayStatusEnum payStatus, FcaTransPayChanEnum chan) {
        DynamicObject entry = bill.getDynamicObjectCollection("entrys").addNew();
        entry.set("subacct", subAcct);
        entry.set("transamt", new BigDecimal(amt));
        entry.set("state", FcaTransDetailStatusEnum.NORMAL.getValue());
        entry.set("paystatus", payStatus.getValue());
        entry.set("paychanel", chan.getValue());
    }

    @Test
    public void committedBeiRowsOfAnUpBillBecomeOneBankBillPaidFromTheSubAccounts() {
        DynamicObject currency = save("bd_currency", "number", "CNY");
        DynamicObject parent = save("bd_accountbanks", "number", "P-1");
        DynamicObject sub1 = save("bd_accountbanks", "number", "S-1");
        DynamicObject sub2 = save("bd_accountbanks", "number", "S-2");
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fca_transupbill");
        bill.set("billno", "UP-7");
        bill.set("accountbank", parent);
        bill.set("currency", currency);
        entry(bill, sub1, "100", FcaTransPayStatusEnum.BEIPROC, FcaTransPayChanEnum.BEI);
        entry(bill, sub2, "250", FcaTransPayStatusEnum.BEIPROC, FcaTransPayChanEnum.BEI);
        entry(bill, sub2, "999", FcaTransPayStatusEnum.INIT, FcaTransPayChanEnum.BEI);
        entry(bill, sub1, "999", FcaTransPayStatusEnum.BEIPROC, FcaTransPayChanEnum.ONLINE);
        // Saved so the bill and its entries get the primary keys used as source ids.
        SaveServiceHelper.save(new DynamicObject[]{bill});
        List<DynamicObject> bills = Collections.singletonList(bill);

        List<TransInfo> infos = TransInfoFactory.createTransInfo(bills);
        // Only the 100 and 250 rows pass the filter.
        assertEquals(2, infos.size());
        // Index 1 is the 250 row from S-2: on an up bill the sub account pays and the parent
        // receives.
        assertEquals(sub2.getPkValue(), infos.get(1).getPayAcctId());
        assertEquals(parent.getPkValue(), infos.get(1).getRecAcctId());

        List<DynamicObject> bankBills = TransInfoFactory.generateBankTransBill("bei_banktransupbill", infos);
        assertEquals(1, bankBills.size());
        DynamicObject bankBill = bankBills.get(0);
        assertEquals(bill.getPkValue(), bankBill.getLong("sourcebillid"));
        // 100 plus 250 gives 350; compareTo ignores BigDecimal scale, where equals would not.
        assertEquals(0, new BigDecimal("350").compareTo(bankBill.getBigDecimal("amount")));
        // Bank entry order follows TransInfo order, so the second bank entry links to the second
        // bill entry.
        assertEquals(bill.getDynamicObjectCollection("entrys").get(1).getPkValue(),
                bankBill.getDynamicObjectCollection("entrys").get(1).getLong("sourceentryid"));

        TransInfoFactory.dealExPropValue("fca_transupbill", bills, bankBills);
        // The new bank bill has no bill number, so dealExPropValue copies it from the source bill.
        assertEquals("UP-7", bankBill.getString("billno"));
    }
}
