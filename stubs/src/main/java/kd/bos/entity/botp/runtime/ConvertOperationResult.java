// Stand-in for the host platform: the result of a bill conversion: success or the message, and the converted
// target bills (not saved; their ids are already given, see kd.bos.standin.Convert).
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {

    private final boolean success;
    private final String message;
    private final List<DynamicObject> targets;

    public ConvertOperationResult(boolean success, String message, List<DynamicObject> targets) {
        this.success = success;
        this.message = message;
        this.targets = targets == null ? new ArrayList<>() : targets;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType targetType) {
        provider.fillReferenceData(targets.toArray(), targetType);
        return targets;
    }
}
