// Stand-in for the host platform: the event after a conversion built its target bills.
package kd.bos.entity.botp.plugin.args;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterConvertEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;
    private final Map<String, Object> fldProperties = new HashMap<>();

    public AfterConvertEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }

    public Map<String, Object> getFldProperties() {
        return fldProperties;
    }
}
