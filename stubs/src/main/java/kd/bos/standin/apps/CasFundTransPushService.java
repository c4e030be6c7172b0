// Stand-in for the cashier application (fi/cas FundTransPushService): saves the cashier bills converted from transfer
// bills (by their save operation, so the conversion's write-back runs), deletes them again when their payment is
// cancelled, and creates transfer apply bills (cas_transferapply, submitted for submit_transfer_apply) from
// auto-transfer entries.
package kd.bos.standin.apps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Store;

public class CasFundTransPushService {

    public List<Long> push(DynamicObject[] bills) {
        if (bills.length > 0) {
            OperationServiceHelper.executeOperate("save", bills[0].getDataEntityType().getName(), bills, OperateOption.create());
        }
        return Arrays.stream(bills).map(b -> b.getLong("id")).collect(Collectors.toList());
    }

    public void cancelPay(String entityName, Long[] billIds) {
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(entityName), billIds);
    }

    public List<Map<String, Object>> pushTransferApply(DynamicObjectCollection entries, String opername) {
        List<Map<String, Object>> results = new ArrayList<>();
        for (DynamicObject entry : entries) {
            Map<String, Object> result = new HashMap<>();
            if (entry.get("e_payeraccbank") == null || entry.get("e_payeeaccbank") == null) {
                result.put("errorMessage", "The payer and the payee bank account are required.");
            } else {
                DynamicObject apply = BusinessDataServiceHelper.newDynamicObject("cas_transferapply");
                long id = Store.nextId();
                apply.set("id", id);
                apply.set("billno", "TA" + id);
                apply.set("billstatus", "submit_transfer_apply".equals(opername) ? "B" : "A");
                apply.set("applyorg", entry.get("e_payorg"));
                apply.set("payeracctbank", entry.get("e_payeraccbank"));
                apply.set("currency", entry.get("e_paycurrency"));
                apply.set("payeeorg", entry.get("e_payee"));
                apply.set("payeeacctbank", entry.get("e_payeeaccbank"));
                apply.set("amount", entry.get("e_transferamt"));
                SaveServiceHelper.save(new DynamicObject[]{apply});
                result.put("billno", apply.getString("billno"));
            }
            results.add(result);
        }
        return results;
    }
}
