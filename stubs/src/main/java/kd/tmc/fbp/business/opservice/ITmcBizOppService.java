// Stand-in for the host (fbp): an operation's business service, as the op plug-in pipeline calls it.
package kd.tmc.fbp.business.opservice;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public interface ITmcBizOppService {

    List<String> getSelector();

    void setOperationVariable(Map<String, String> operationVariable);

    void process(DynamicObject[] dataEntities) throws KDException;

    void afterProcess(DynamicObject[] dataEntities) throws KDException;

    void handlerException(DynamicObject[] dataEntities);
}
