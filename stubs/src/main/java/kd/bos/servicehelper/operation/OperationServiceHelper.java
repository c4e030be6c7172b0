// Stand-in for the host platform: runs a registered operation on bills. Declaration-only until the operation pipeline is stood in.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
