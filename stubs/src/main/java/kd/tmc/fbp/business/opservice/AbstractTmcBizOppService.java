// Stand-in for the host (fbp): base of the operations' business services; steps that do nothing
// until overridden, a fresh selector list, and the operation's variables handed in by the pipeline.
package kd.tmc.fbp.business.opservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public abstract class AbstractTmcBizOppService implements ITmcBizOppService {

    protected Map<String, String> operationVariable = new HashMap<>();

    public List<String> getSelector() {
        return new ArrayList<>();
    }

    public Map<String, String> getOperationVariable() {
        return operationVariable;
    }

    public void setOperationVariable(Map<String, String> operationVariable) {
        this.operationVariable = operationVariable;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
    }

    public void afterProcess(DynamicObject[] dataEntities) throws KDException {
    }

    public void handlerException(DynamicObject[] dataEntities) {
    }
}
