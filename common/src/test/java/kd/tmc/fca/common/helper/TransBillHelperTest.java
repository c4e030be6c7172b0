/*
 * Checks how TransBillHelper maps the up and down transfer bills to their bank-side bills, and how
 * it recognises an inner-account transfer. The mapping holds in both directions, even for bare
 * unsaved objects. The inner-transfer test changes one condition at a time on the same down bill,
 * so each assertion shows which condition it depends on.
 */
package kd.tmc.fca.common.helper;

import static kd.tmc.fca.common.helper.FcaTestData.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TransBillHelperTest {

    @Test
    public void billsMapToTheirBankTransferBillsAndBack() {
        DynamicObject up = BusinessDataServiceHelper.newDynamicObject("fca_transupbill");
        DynamicObject down = BusinessDataServiceHelper.newDynamicObject("fca_transdownbill");
        assertEquals("bei_banktransupbill", TransBillHelper.getBankTransBillEntity(up));
        assertEquals("bei_banktransdownbill", TransBillHelper.getBankTransBillEntity(down));
        assertEquals("fca_transupbill", TransBillHelper.getTransBillEntity(BusinessDataServiceHelper.newDynamicObject("bei_banktransupbill")));
        assertEquals("fca_transdownbill", TransBillHelper.getTransBillEntity(BusinessDataServiceHelper.newDynamicObject("bei_banktransdownbill")));
    }

    @Test
    public void innerTransferNeedsThePushFlagAndAnInnerAccountOfTheFirstRow() {
        DynamicObject currency = currency();
        DynamicObject sub = account(org("inner"), currency, false);
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("fca_transdownbill");
        bill.set("currency", currency);
        bill.set("ispushifm", true);
        bill.getDynamicObjectCollection("entrys").addNew().set("subacct", sub);
        // The push flag is set, but no inner account links the row's sub-account in the bill's
        // currency yet, so this is not an inner transfer.
        assertFalse(TransBillHelper.isInnerAcctTrans(bill));

        DynamicObject inner = BusinessDataServiceHelper.newDynamicObject("ifm_inneracct");
        inner.getDynamicObjectCollection("relationacc").addNew().set("fbasedataid", sub);
        inner.getDynamicObjectCollection("currency").addNew().set("fbasedataid", currency);
        SaveServiceHelper.save(new DynamicObject[]{inner});
        // Once that inner account is saved, the same bill qualifies; clearing the push flag turns
        // it off again.
        assertTrue(TransBillHelper.isInnerAcctTrans(bill));
        bill.set("ispushifm", false);
        assertFalse(TransBillHelper.isInnerAcctTrans(bill));
    }
}
