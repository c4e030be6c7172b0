/*
 * Runs up-transfer bills through their registered operations and reloads each result from storage,
 * so assertions see what was persisted rather than the object passed in. The first test takes one
 * bill through save, submit, audit and unaudit. The second passes bills that validators must
 * reject, one at a time and in batches, and checks both the messages and that the stored data is
 * unchanged. Every bill() call builds a new org, currency, accounts and group, so bills never
 * share records.
 */
package kd.tmc.fca.opplugin.transbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fca.common.enums.FcaTransDetailStatusEnum;
import kd.tmc.fca.common.enums.FcaTransPayChanEnum;
import kd.tmc.fca.common.enums.FcaTransPayStatusEnum;

/**
 * An up-transfer bill through its registered save, submit and audit operations, and bills their validators reject.
 */
public class TransBillOperationTest {

    private static final String UP = "fca_transupbill";

    @Test
    public void saveSubmitAuditGoThroughTheirPlugIns() {
        DynamicObject bill = bill();
        bill.set("createtime", "2024-01-01");
        // A fixed modify time that differs from the createtime set above, so the copy checked
        // below can be seen.
        Date modified = new Date(86400000L);
        bill.set("modifytime", modified);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        OperateOption option = OperateOption.create();
        // Marks the save as automatic; the createtime check below depends on it.
        option.setVariableValue("byAutoTrans", "true");
        // save service: an automatic save takes createtime from modifytime
        assertTrue(op("save", bill, option).isSuccess());
        // A is the saved status; the submit and audit steps below expect B and then C.
        assertEquals("A", stored(bill).getString("billstatus"));
        assertEquals(modified, stored(bill).getDate("createtime"));
        // submit validator: the entry rules drop the zero-amount row
        OperationResult submit = op("submit", stored(bill), OperateOption.create());
        assertTrue(submit.isSuccess(), submit.getMessage());
        assertEquals(bill.getPkValue(), submit.getSuccessPkIds().get(0));
        assertEquals("B", stored(bill).getString("billstatus"));
        // The bill was saved with two rows; only the row of 100 remains.
        assertEquals(1, stored(bill).getDynamicObjectCollection("entrys").size());
        // audit service: empty pay status and state become initial and normal
        assertTrue(op("audit", stored(bill), OperateOption.create()).isSuccess());
        DynamicObject audited = stored(bill);
        assertEquals("C", audited.getString("billstatus"));
        assertEquals(FcaTransPayStatusEnum.INIT.getValue(), audited.getDynamicObjectCollection("entrys").get(0).getString("paystatus"));
        assertEquals(FcaTransDetailStatusEnum.NORMAL.getValue(), audited.getDynamicObjectCollection("entrys").get(0).getString("state"));
        // unaudit: the service moves the stored status back to saved, the operation keeps it
        OperationResult unaudit = op("unaudit", audited, OperateOption.create());
        assertTrue(unaudit.isSuccess(), unaudit.getMessage());
        assertEquals("A", stored(bill).getString("billstatus"));
    }

    @Test
    public void rejectedBillsComeBackWithTheValidatorsMessageAndStayAsStored() {
        // Two bills already audited and one only saved, all stored in a single call.
        DynamicObject audited = bill();
        audited.set("billstatus", "C");
        DynamicObject audited2 = bill();
        audited2.set("billstatus", "C");
        DynamicObject saved = bill();
        SaveServiceHelper.save(new DynamicObject[]{audited, audited2, saved});

        // every bill of a batch is checked, not only the first
        OperationResult submit = OperationServiceHelper.executeOperate("submit", UP,
                new DynamicObject[]{stored(audited), stored(audited2)}, OperateOption.create());
        assertFalse(submit.isSuccess());
        // One message for each rejected bill, joined by a newline, and no bill succeeds.
        assertEquals("只有暂存状态单据才能提交。\n只有暂存状态单据才能提交。", submit.getMessage());
        assertTrue(submit.getSuccessPkIds().isEmpty());
        assertEquals("C", stored(audited).getString("billstatus"));
        assertEquals("C", stored(audited2).getString("billstatus"));

        // TmcOperateServiceHelper reports the validator's refusal by throwing KDBizException,
        // whereas OperationServiceHelper returns the refusal inside its result.
        KDBizException e = assertThrows(KDBizException.class, () -> TmcOperateServiceHelper.execOperate("audit", UP,
                new Object[]{saved.getPkValue()}, OperateOption.create()));
        assertEquals("只有已提交状态单据才能审核。", e.getMessage());
        assertEquals("A", stored(saved).getString("billstatus"));

        // save validator: with payment flag type "0" every row needs a sub-account
        DynamicObject noSub = stored(saved);
        // Only the loaded copy loses its sub-account; the check after the save shows the refused
        // save left the stored row intact.
        noSub.getDynamicObjectCollection("entrys").get(0).set("subacct", null);
        OperationResult save = op("save", noSub, OperateOption.create());
        // Rows are numbered from 1 in the message.
        assertEquals("第1行子账户银行账户不允许为空,请选择.", save.getMessage());
        assertTrue(stored(saved).getDynamicObjectCollection("entrys").get(0).getDynamicObject("subacct") != null);

        // a bill whose company has not finished its cash initialisation does not let the next bill pass unchecked
        DynamicObject uninitialised = bill();
        DynamicObject closedParent = bill();
        // Sets this app parameter to "0" for the first bill's company only; the second bill gets a
        // closed parent account instead.
        SystemParamServiceHelper.setAppParameter("d2bb1733000000ac", "08", uninitialised.getLong("company.id"), "cs105", "0");
        DynamicObject parent = closedParent.getDynamicObject("accountbank");
        parent.set("acctstatus", "closed");
        SaveServiceHelper.save(new DynamicObject[]{parent});
        OperationResult both = OperationServiceHelper.executeOperate("submit", UP,
                new DynamicObject[]{stored(uninitialised), stored(closedParent)}, OperateOption.create());
        // The closed-account message shows the second bill was still checked after the first, and
        // the second bill stays at saved status.
        assertTrue(both.getMessage().contains("已销户"), both.getMessage());
        assertEquals("A", stored(closedParent).getString("billstatus"));
    }

    /**
     * Runs one operation on one up-transfer bill and returns its result, refusals included.
     */
    private static OperationResult op(String key, DynamicObject bill, OperateOption option) {
        return OperationServiceHelper.executeOperate(key, UP, new DynamicObject[]{bill}, option);
    }

    /**
     * Reloads by primary key, giving the stored state rather than the object in memory.
     */
    private static DynamicObject stored(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), UP);
    }

    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    // a saved up-transfer bill of a new org: parent and sub account in an enabled account group, an online row of 100
    // (pay status and state not yet set) and a row of 0
    private static DynamicObject bill() {
        // A new currency and org on every call, so each bill has its own company, and its billno,
        // built from the company id, stays unique.
        DynamicObject currency = save("bd_currency", "number", "CNY", "name", "CNY", "amtprecision", 2);
        DynamicObject company = save("bos_org", "number", "org", "name", "org");
        DynamicObject parent = save("bd_accountbanks", "bankaccountnumber", "6228001", "company", company);
        DynamicObject sub = save("bd_accountbanks", "bankaccountnumber", "6228002", "company", company);
        DynamicObject group = BusinessDataServiceHelper.newDynamicObject("fca_acctgroup");
        group.set("company", company);
        group.set("accountbank", parent);
        group.set("currency", currency);
        group.set("enable", true);
        group.getDynamicObjectCollection("entrys").addNew().set("bankacct", sub);
        SaveServiceHelper.save(new DynamicObject[]{group});
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(UP);
        bill.set("billno", "UP-" + company.getPkValue());
        bill.set("company", company);
        bill.set("currency", currency);
        bill.set("accountbank", parent);
        bill.set("amount", new BigDecimal("100"));
        bill.set("payflag", save("cas_paymentidentify", "type", "0"));
        DynamicObject row = bill.getDynamicObjectCollection("entrys").addNew();
        row.set("subacct", sub);
        row.set("transamt", new BigDecimal("100"));
        row.set("paychanel", FcaTransPayChanEnum.ONLINE.getValue());
        // A second row with no amount set: the zero-amount row the submit is expected to drop.
        bill.getDynamicObjectCollection("entrys").addNew().set("subacct", sub);
        // Clears pay status and state on both rows, whatever defaults new rows received, so the
        // audit check sees them filled in from empty.
        for (DynamicObject r : bill.getDynamicObjectCollection("entrys")) {
            r.set("paystatus", null);
            r.set("state", null);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }
}
