// Stand-in for the host platform: runs the operation registered for the entity on the bills (kd.bos.standin.Operations);
// failures come back in the result, nothing is thrown.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Operations;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        return Operations.run(opKey, entity, bills, option);
    }
}
