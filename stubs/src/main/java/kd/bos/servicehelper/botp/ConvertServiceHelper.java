// Stand-in for the host platform: bill conversion (push). Declaration-only for now.
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
