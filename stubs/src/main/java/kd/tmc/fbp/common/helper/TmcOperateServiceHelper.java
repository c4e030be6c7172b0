// Stand-in for the host platform (fbp): runs a registered operation on bills. Declaration-only for now.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static OperationResult execOperate(String opKey, String entity, DynamicObject[] bills, OperateOption option,
            boolean requiresNew) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static OperationResult execOperate(String opKey, String entity, Object[] ids, OperateOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static OperationResult execOperateWithoutThrow(String opKey, String entity, Object[] ids, OperateOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
