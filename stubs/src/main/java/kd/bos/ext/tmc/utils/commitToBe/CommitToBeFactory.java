// Stand-in for the host platform (tmc extension): commits the bank bills of an automatic commit to the bank, that is
// runs the bank bills' commitbei operation on the bank bills paired with the operation's successful bills
// ({payBillId, bankBillId}).
package kd.bos.ext.tmc.utils.commitToBe;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class CommitToBeFactory {

    public static void autoCommitToBe(String entityName, OperationResult operationResult) {
        String bankEntityName = "fca_transupbill".equals(entityName) ? "bei_banktransupbill" : "bei_banktransdownbill";
        Object[] bankBillIds = operationResult.getSuccessPkIds().stream().map(p -> ((JSONObject) p).get("bankBillId")).toArray();
        OperationServiceHelper.executeOperate("commitbei", bankEntityName,
                BusinessDataServiceHelper.load(bankBillIds, EntityMetadataCache.getDataEntityType(bankEntityName)), OperateOption.create());
    }
}
