// Stand-in for the host platform (fbp): runs the operation registered for the entity on bills or bill ids
// (kd.bos.standin.Operations); execOperate throws a KDBizException with the messages when the result is not a
// success, execOperateWithoutThrow returns it.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.standin.Operations;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        return check(Operations.run(opKey, entity, bills, option));
    }

    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option,
            boolean requiresNew) {
        return check(Operations.run(opKey, entity, bills, option));
    }

    public static OperationResult execOperate(String opKey, String entity, Object[] ids, OperateOption option) {
        return check(Operations.run(opKey, entity, ids, option));
    }

    public static OperationResult execOperateWithoutThrow(String opKey, String entity, Object[] ids, OperateOption option) {
        return Operations.run(opKey, entity, ids, option);
    }

    private static OperationResult check(OperationResult result) {
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage());
        }
        return result;
    }
}
