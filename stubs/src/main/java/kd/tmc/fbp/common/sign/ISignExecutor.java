// Stand-in for the host platform (fbp): a signing step run around a pay operation (prepare the data, sign, then success or failure).
package kd.tmc.fbp.common.sign;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;

public interface ISignExecutor {

    List<Object> prepareSignData();

    OperationResult doSignOperation(List<Object> idList, OperateOption option);

    void doSignOperateSuccess(List<Object> successIdList);

    void doSignOperateFailed(Exception e);

    String getErrorMessage();
}
