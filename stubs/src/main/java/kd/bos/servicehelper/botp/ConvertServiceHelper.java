// Stand-in for the host platform: bill conversion (push) by the rule registered for the pair or named by id
// (kd.bos.standin.Convert).
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.standin.Convert;

public class ConvertServiceHelper {

    public static ConvertOperationResult push(PushArgs args) {
        return Convert.push(args.getSourceEntityNumber(), args.getTargetEntityNumber(), args.getRuleId(), args.getSelectedRows());
    }
}
