// Stand-in for the bank interface application (tmc/bei smartRecPayHelperService): records on a stored transaction
// detail (bei_transdetail) how it was matched ("hand" or "rule") and the rule's name.
package kd.bos.standin.apps;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BeiSmartRecPayHelperService {

    public void saveDetailReceredWayAndRuleNameApi(Long detailId, String way, String ruleName) {
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(detailId, "bei_transdetail");
        detail.set("receredway", way);
        detail.set("rulename", ruleName);
        SaveServiceHelper.save(new DynamicObject[]{detail});
    }
}
