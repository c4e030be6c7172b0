// Stand-in for the host platform: the result of a bill conversion. Declaration-only for now.
package kd.bos.entity.botp.runtime;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

public class ConvertOperationResult {

    public boolean isSuccess() {
        return false;
    }

    public String getMessage() {
        return null;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider provider, MainEntityType targetType) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
